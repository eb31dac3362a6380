/*
 * Robolectric tests of CreatorActivity, the design screen: the product picture and print-area
 * margins, the tutorial, backgrounds, stickers, saving, the shop step and leaving. Results arrive
 * after setup, so open returns only once the shirt bitmap is set, and most checks go through
 * waitFor, which polls a condition while advancing the main looper and fails with a label. Small
 * helpers reduce state to easy comparisons: vis turns visibilities into letters, margins compares
 * the poster margins with fractions of the container height, centre samples a bitmap's middle
 * pixel. touch builds multi-pointer events and handles reads the circles a view draws. Each test
 * opens its own activity; openGranted grants storage first.
 */
package com.galvivik.tshirt.print;

import static org.junit.Assert.*;
import static android.Manifest.permission.*;
import static android.view.MotionEvent.*;
import static com.galvivik.tshirt.print.CreatorActivity.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.DialogFragment;

import com.galvivik.tshirt.print.model.ItemBackground;
import com.galvivik.tshirt.print.utils.Utils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CreatorActivityTest {

    /**
     * Both storage permissions, used for grants and as the permission list passed to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    /**
     * Each round advances the main looper clock by 50 ms so delayed posts run, then sleeps 10 ms
     * so other threads progress; after at most 300 rounds the condition is asserted once more with
     * the label as message.
     */
    private static void waitFor(String what, BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(what, ok.getAsBoolean());
    }

    private static CreatorActivity open(String code, String item) throws Exception {
        Intent i = product(code, item).setClass(RuntimeEnvironment.getApplication(), CreatorActivity.class);
        CreatorActivity a = Robolectric.buildActivity(CreatorActivity.class, i).setup().get();
        waitFor("shirt", () -> shirt(a) != null);
        return a;
    }

    /**
     * The three extras the creator reads: colour, picture code and item code.
     */
    private static Intent product(String code, String item) {
        return new Intent().putExtra("TSHIRT_COLOR_CODE", "White").putExtra("TSHIRT_INTERNAL_CODE", code).putExtra("TSHIRT_ITEM_CODE", item);
    }

    private static void waitSaved(Activity a) throws Exception {
        // A save counts as done when the latest toast shows the saved string resource.
        waitFor("saved", () -> a.getString(R.string.tshirt_saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static CreatorActivity openGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return open();
    }

    private static CreatorActivity open() throws Exception {
        return open("tshirt_01", "RNA1");
    }

    /**
     * Null until the product picture is set; the cast expects a BitmapDrawable.
     */
    private static Bitmap shirt(Activity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.imgTshirt)).getDrawable();
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int asset(Activity a, String code) throws Exception {
        // Decodes the product's JPEG asset so its centre pixel can be compared with what the
        // screen shows.
        return centre(BitmapFactory.decodeStream(a.getAssets().open("drawable/" + code + ".jpeg")));
    }

    private static String vis(Activity a, int... ids) {
        String s = "";
        for (int id : ids) {
            s += "VIG".charAt(a.findViewById(id).getVisibility() / 4);
        }
        return s;
    }

    private static boolean margins(Activity a, double l, double t, double r, double b) {
        int h = a.findViewById(R.id.lyContainer).getHeight();
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) a.findViewById(R.id.lyPoster).getLayoutParams();
        // Each margin must equal its fraction of the container height, truncated to int: height
        // 1000 with 0.18 gives 180. A height of 0 means layout has not run yet and never matches.
        return h > 0 && p.leftMargin == (int) (h * l) && p.topMargin == (int) (h * t) && p.rightMargin == (int) (h * r) && p.bottomMargin == (int) (h * b);
    }

    /**
     * Writes an all-transparent ARGB bitmap of the given size as a PNG into the cache directory
     * and returns a file URI to it.
     */
    private static Uri png(Activity a, String name, int w, int h) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Clicks the control, checks that a gallery pick started with the expected request code, then
     * answers it with RESULT_OK and the given picture.
     */
    private static void pick(Activity a, int id, int request, Uri picture) {
        a.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(request, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * xy holds one x,y pair per pointer; each pointer's id is its pair index.
     */
    private static boolean touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, x and y precision 1 and every other field 0; the return
        // tells whether the view consumed the event.
        return v.dispatchTouchEvent(obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Draws the view on a shadow canvas and returns the centre of each circle drawn as x,y pairs;
     * a sticker that draws no handles gives an empty array.
     */
    private static float[] handles(View v) {
        Canvas canvas = new Canvas();
        v.draw(canvas);
        ShadowCanvas s = shadowOf(canvas);
        float[] c = new float[s.getCirclePaintHistoryCount() * 2];
        for (int i = 0; i < c.length / 2; i++) {
            c[2 * i] = s.getDrawnCircle(i).centerX;
            c[2 * i + 1] = s.getDrawnCircle(i).centerY;
        }
        return c;
    }

    private static View dialogView(CreatorActivity a, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so the dialog fragment's transaction has run and its view exists.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    // Job 3 and issue 7: the product's shirt picture shows, 1.8 screen widths wide in its 3:4 ratio.
    @Test
    public void openedProductShowsItsShirtInItsRatio() throws Exception {
        CreatorActivity a = open("tshirt_14", "RNB1");
        assertEquals(asset(a, "tshirt_14"), centre(shirt(a)));
        // Width is the screen width times 1.8, truncated, and height is width * 4 / 3 in integer
        // maths: a 720-pixel screen gives 1296 by 1728.
        assertEquals((int) (a.getResources().getDisplayMetrics().widthPixels * 1.8), shirt(a).getWidth());
        assertEquals(shirt(a).getWidth() * 4 / 3, shirt(a).getHeight());
    }

    // Job 3 rule: print area margins per item code (extras, product results); unknown as RNA1.
    @Test
    public void printAreaMarginsFollowItemCode() throws Exception {
        CreatorActivity a = open();
        // The default item RNA1 sets left, top, right and bottom margins to these fractions of the
        // container height.
        waitFor("RNA1", () -> margins(a, .11, .18, .11, .15));
        // Each row is an item code and its four fractions; the unknown code XX9 expects the RNA1
        // values.
        Object[][] cases = {{"RNB1", .14, .3, .14, .15}, {"RNB3", .16, .32, .16, .14}, {"RNC1", .12, .18, .12, .28}, {"XX9", .11, .18, .11, .15}};
        for (Object[] c : cases) {
            a.findViewById(R.id.lyActionsActionTshirt).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, product("tshirt_13", (String) c[0]));
            waitFor((String) c[0], () -> margins(a, (double) c[1], (double) c[2], (double) c[3], (double) c[4]));
        }
    }

    // Job 4: the three tutorial steps show on the first opening only; a tap hides them.
    @Test
    public void tutorialShowsOnFirstOpeningOnly() throws Exception {
        CreatorActivity a = open();
        // The overlay first, then the three steps; all four must be visible.
        waitFor("three steps", () -> vis(a, R.id.lyTuto, R.id.lyTutoCreation1, R.id.lyTutoCreation2, R.id.lyTutoCreation3).equals("VVVV"));
        a.findViewById(R.id.lyTuto).performClick();
        assertEquals("G", vis(a, R.id.lyTuto));
        // A second opening also keeps the overlay gone, so the dismissal outlives the activity.
        assertEquals("G", vis(open(), R.id.lyTuto));
    }

    // Job 6: the t-shirt action picks another product; its picture and margins replace the old ones.
    @Test
    public void tshirtActionChangesProduct() throws Exception {
        CreatorActivity a = open();
        // The black product's centre colour must differ from the opened shirt's, or the later wait
        // would pass at once.
        int black = asset(a, "tshirt_22");
        assertNotEquals(black, centre(shirt(a)));
        a.findViewById(R.id.lyActionsActionTshirt).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class, started.intent).setup().get();
        // The black top in the selection screen; its result is expected to bring the RNB3 margins
        // checked below.
        select.findViewById(R.id.top_black).performClick();
        shadowOf(a).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor("new picture", () -> centre(shirt(a)) == black);
        waitFor("RNB3 margins", () -> margins(a, .16, .32, .16, .14));
    }

    // Job 7: a colour touched in the picker becomes the background; "none" clears it.
    @Test
    public void backgroundColourFromPickerAndNone() throws Exception {
        CreatorActivity a = open();
        a.findViewById(R.id.lyBtnBgColor).performClick();
        View dialog = dialogView(a, "colorPickerDialog");
        View picker = dialog.findViewById(R.id.colorPicker);
        assertTrue(picker.getWidth() > 0);
        // The touch lands at 2.5/6 of the width and three quarters of the height, where the picker
        // is expected to give pure blue.
        touch(picker, ACTION_DOWN, picker.getWidth() * 2.5f / 6, picker.getHeight() * 0.75f);
        dialog.findViewById(R.id.btnPickColor).performClick();
        View bg = a.findViewById(R.id.lyMainBackground);
        assertEquals(Color.BLUE, ((ColorDrawable) bg.getBackground()).getColor());
        a.findViewById(R.id.lyBgNone).performClick();
        // Choosing none leaves a colour drawable with alpha 0.
        assertEquals(0, Color.alpha(((ColorDrawable) bg.getBackground()).getColor()));
    }

    // Job 8: permission, gallery background moved by pinch, twist and drag, the hint once, background mode; an
    // unreadable picture ends the wait; a foreground item goes to the sticker layer.
    @Test
    public void galleryBackgroundMovesWithGestures() throws Exception {
        CreatorActivity a = open();
        a.findViewById(R.id.lyBgGallery).performClick();
        // Without permission the first tap requests storage.
        assertEquals(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestCode);
        // Drains any activity started so far, so the null check after the denial sees only what
        // the denial started.
        shadowOf(a).getNextStartedActivity();
        // -1 is PERMISSION_DENIED for both entries; no gallery pick may start.
        a.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, STORAGE, new int[]{-1, -1});
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        ViewGroup poster = a.findViewById(R.id.lyPoster);
        pick(a, R.id.lyBgGallery, ACT_RESULT_SELECT_BG_GALLERY, png(a, "bg.png", 400, 300));
        waitFor("background", () -> poster.getChildAt(0) instanceof ImageView);
        ImageView bg = (ImageView) poster.getChildAt(0);
        // In background mode the mode button and the pinch hint show while the sticker layer and
        // the bar are invisible.
        assertEquals("VIIV", vis(a, R.id.btnBgModeOn, R.id.lyMainImage, R.id.ly_bar, R.id.lyPinchZoom));
        // A touch on the hint dismisses it; after the second background it stays gone, so it shows
        // once.
        touch(a.findViewById(R.id.lyPinchZoom), ACTION_DOWN, 10, 10);

        // First finger at (0,100); the second lands at (200,100) and moves in 20-pixel steps to
        // (300,200). The line between fingers turns to atan2(100, 300), about 18.4 degrees, and
        // grows from 200 to about 316, while their midpoint moves from (100,100) to (150,150),
        // hence the expected +50 shift of the picture's centre.
        touch(bg, ACTION_DOWN, 0, 100);
        touch(bg, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 0, 100, 200, 100);
        for (int i = 0; i <= 5; i++) {
            touch(bg, ACTION_MOVE, 0, 100, 200 + 20 * i, 100 + 20 * i);
        }
        float[] m = new float[9];
        bg.getImageMatrix().getValues(m);
        // The scale of a rotated matrix is the hypotenuse of MSCALE_X and MSKEW_Y.
        assertTrue(Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]) > 0.5);
        assertEquals(Math.toDegrees(Math.atan2(100, 300)), Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);
        // Maps the drawable bounds through the image matrix to find the picture's centre in view
        // coordinates.
        RectF r = new RectF(bg.getDrawable().getBounds());
        bg.getImageMatrix().mapRect(r);
        assertEquals(poster.getWidth() / 2f + 50, r.centerX(), 0.5);
        assertEquals(poster.getHeight() / 2f + 50, r.centerY(), 0.5);

        // Leaving background mode hides its button and shows the sticker layer and bar again.
        a.findViewById(R.id.btnBgModeOn).performClick();
        assertEquals("GVV", vis(a, R.id.btnBgModeOn, R.id.lyMainImage, R.id.ly_bar));
        pick(a, R.id.lyBgGallery, ACT_RESULT_SELECT_BG_GALLERY, png(a, "bg2.png", 300, 400));
        waitFor("second background", () -> poster.getChildAt(0) != bg && poster.getChildAt(0) instanceof ImageView);
        assertEquals("G", vis(a, R.id.lyPinchZoom));
        // A file that does not exist cannot be decoded, yet the wait overlay must still hide.
        pick(a, R.id.lyBgGallery, ACT_RESULT_SELECT_BG_GALLERY, Uri.fromFile(new File(a.getCacheDir(), "missing.png")));
        waitFor("wait ends", () -> vis(a, R.id.lyWait).equals("G"));
        Bitmap item = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // TO_FOREGROUND puts the item's view into the sticker layer, not the poster.
        assertSame(a.findViewById(R.id.lyMainImage), new ItemBackground(a, item, ItemBackground.TO_FOREGROUND).view.getParent());
    }

    // Job 8 rule: decodeUri halves a picture while both sides still cover the screen.
    @Test
    public void decodeUriSamplesDownToTheScreen() throws Exception {
        CreatorActivity a = open();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // A 5w by 5h picture halved twice is 1.25w by 1.25h and still covers the screen; a third
        // halving would not, so width is 5w / 4.
        Bitmap big = Utils.decodeUri(png(a, "big.png", w * 5, h * 5), a);
        assertEquals(w * 5 / 4, big.getWidth());
        assertTrue(big.getHeight() >= h && big.getHeight() / 2 < h);
        // Halving 8w by h would drop the height below the screen, so no sampling happens and the
        // width stays 8w.
        assertEquals(w * 8, Utils.decodeUri(png(a, "wide.png", w * 8, h), a).getWidth());
        // Already smaller than the screen, the picture keeps its size.
        assertEquals(100, Utils.decodeUri(png(a, "small.png", 100, 80), a).getWidth());
    }

    // Job 12: stickers are selected, dragged, scaled and turned, brought to top and deleted.
    @Test
    public void stickersMoveTurnComeToTopAndDelete() throws Exception {
        // Picasso gets its context from this provider, which Robolectric does not create by
        // itself.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galvivik.tshirt.print.com.squareup.picasso");
        CreatorActivity a = openGranted();
        ViewGroup layer = a.findViewById(R.id.lyMainImage);
        Uri picture = png(a, "sticker.png", 100, 100);
        for (int n = 1; n <= 2; n++) {
            pick(a, R.id.lyImgGallery, ACT_RESULT_SELECT_IMAGE_GALLERY, picture);
            // A final copy of n for the lambda below.
            int count = n;
            waitFor("sticker", () -> layer.getChildCount() == count && layer.getChildAt(count - 1).getWidth() > 0);
        }
        View lower = layer.getChildAt(0), upper = layer.getChildAt(1);

        float[] h = handles(upper);
        // The midpoint of the first two handles is taken as the sticker's centre.
        float cx = (h[0] + h[2]) / 2, cy = (h[1] + h[3]) / 2;
        // Drags the second handle to its offset from the centre turned 90 degrees and halved: (dx,
        // dy) becomes (-dy/2, dx/2). The first handle is expected to move the same way.
        touch(layer, ACTION_DOWN, h[2], h[3]);
        touch(layer, ACTION_MOVE, cx - (h[3] - cy) / 2, cy + (h[2] - cx) / 2);
        touch(layer, ACTION_UP, cx - (h[3] - cy) / 2, cy + (h[2] - cx) / 2);
        float[] turned = handles(upper);
        assertEquals(cx - (h[1] - cy) / 2, turned[0], 1);
        assertEquals(cy + (h[0] - cx) / 2, turned[1], 1);

        // A drag that starts at the centre moves the sticker 60 pixels right without turning it.
        touch(layer, ACTION_DOWN, cx, cy);
        touch(layer, ACTION_MOVE, cx + 60, cy);
        touch(layer, ACTION_UP, cx + 60, cy);
        assertEquals(turned[0] + 60, handles(upper)[0], 1);
        assertEquals(turned[1], handles(upper)[1], 1);

        // The tap must be consumed; afterwards the lower sticker is the top child and the upper
        // one draws no handles.
        assertTrue(touch(layer, ACTION_DOWN, cx, cy));
        touch(layer, ACTION_UP, cx, cy);
        assertSame(lower, layer.getChildAt(1));
        assertEquals(0, handles(upper).length);
        float[] d = handles(lower);
        // Touching the first handle of the now selected sticker deletes it, leaving only the
        // other.
        touch(layer, ACTION_DOWN, d[0], d[1]);
        assertEquals(1, layer.getChildCount());
        assertSame(upper, layer.getChildAt(0));
    }

    // Job 13: save writes the poster as a PNG into Downloads/<app name> and says so; a failed write shows the error.
    @Test
    public void saveWritesPosterPng() throws Exception {
        CreatorActivity a = openGranted();
        // Saves go into Downloads under the app's name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), a.getString(R.string.app_name));
        dir.getParentFile().mkdirs();
        // A plain file where the folder should be makes the first save fail and show the error
        // dialog.
        new FileOutputStream(dir).close();
        a.findViewById(R.id.btnSaveTshirt).performClick();
        waitFor("error", () -> a.getSupportFragmentManager().findFragmentByTag("GenericDialog") != null);
        // A failed save shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the file gone, the second save can create the folder.
        dir.delete();
        a.findViewById(R.id.btnSaveTshirt).performClick();
        waitSaved(a);
        File[] saved = dir.listFiles((d, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        // The saved PNG is as wide as the poster view.
        assertEquals(a.findViewById(R.id.lyPoster).getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // Saving alone opens nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Job 14: done saves and, with no interstitial, opens the shop page at once; denied, it stops without asking again.
    @Test
    public void doneSavesAndOpensShop() throws Exception {
        CreatorActivity a = open();
        // The done control is the third child of the top bar.
        View done = ((ViewGroup) a.findViewById(R.id.lyTop)).getChildAt(2);
        done.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, STORAGE, new int[]{-1, -1});
        // After the denial neither the wait nor the uploading overlay stays visible.
        assertEquals("GG", vis(a, R.id.lyWait, R.id.lyUploading));
        // The same request object means no second permission request was made.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        done.performClick();
        waitSaved(a);
        // With no interstitial loaded, the shop page opens right after the save.
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https", shop.getData().getScheme());
    }

    // Job 15: back asks; cancel stays, yes leaves with RESULT_CANCELED.
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CreatorActivity a = open();
        a.onBackPressed();
        dialogView(a, "genericDialog").findViewById(R.id.btn2Cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel removes the dialog and the activity stays open.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("genericDialog"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        dialogView(a, "genericDialog").findViewById(R.id.btn2Ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
