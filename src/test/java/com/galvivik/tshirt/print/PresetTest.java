/*
 * Robolectric tests follow a preset picture from the designer through the category list and the
 * paged picker back into the designer, and cover gallery picks, paging and database errors.
 * pickPreset drives the round trip by handing each screen's result intent to the screen that asked
 * for it, since Robolectric does not deliver results between activities on its own. Loading is
 * asynchronous, so waitFor advances the main looper and sleeps until a condition holds or its
 * tries run out. The paging test points the firebase.database.file system property at its own JSON
 * file, and tearDown clears it after each test.
 */
package com.galvivik.tshirt.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galvivik.tshirt.print.dialogs.GenericDialog;
import com.galvivik.tshirt.print.stickerview.view.StickerView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PresetTest {
    /**
     * Designer activity built fresh before each test; picked presets and stickers end up in its
     * views.
     */
    private CreatorActivity creator;

    @Before
    public void setUp() {
        // Picasso gets its context from this provider, which Robolectric does not start by itself.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galvivik.tshirt.print.com.squareup.picasso");
        creator = Robolectric.buildActivity(CreatorActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps one test's database file from reaching later tests in the
        // same JVM.
        System.clearProperty("firebase.database.file");
    }

    // Job 9: background categories, their page, a pick sets the background of the poster; a picture that fails
    // to load ends the wait.
    @Test
    public void presetPickSetsTheBackground() throws Exception {
        ViewGroup poster = creator.findViewById(R.id.lyPoster);
        // Picks the first background category and its first image; the poster is then expected to
        // hold three children.
        pickPreset(R.id.lyBgPresets, "background", "Colors", "Shapes");
        waitFor(() -> poster.getChildCount() == 3);
        // The poster's first child shows a bitmap 200 pixels wide, unlike the 32-pixel thumbnails.
        assertEquals(200, thumb(poster.getChildAt(0)));
        // A second pick skips the picker screens and feeds the designer a file URI that does not
        // exist; the wait overlay must still end up hidden.
        creator.findViewById(R.id.lyBgPresets).performClick();
        IntentForResult again = shadowOf(creator).getNextStartedActivityForResult();
        shadowOf(creator).receiveResult(again.intent, Activity.RESULT_OK, new Intent().putExtra("PRESET_IMAGE", "file:///missing.png"));
        waitFor(() -> creator.findViewById(R.id.lyWait).getVisibility() == View.GONE);
    }

    // Job 10: image stickers from foreground presets and from the gallery.
    @Test
    public void presetAndGalleryPicksAddImageStickers() throws Exception {
        ViewGroup stickers = creator.findViewById(R.id.lyMainImage);
        // The first image of the first foreground category becomes one sticker.
        pickPreset(R.id.lyImgPresets, "foreground", "Stars", "Hearts");
        waitFor(() -> stickers.getChildCount() == 1);

        File png = new File(creator.getCacheDir(), "photo.png");
        // A stub image is copied into the cache so the gallery result points at a readable file.
        Files.copy(new File("stubs/data/storage/full/Hearts_2.png").toPath(), png.toPath());
        // Storage permissions are granted first so the gallery button starts the pick instead of
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        creator.findViewById(R.id.lyImgGallery).performClick();
        IntentForResult pick = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file comes back as the result's data URI, as a gallery returns it.
        shadowOf(creator).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> stickers.getChildCount() == 2);
        assertTrue(stickers.getChildAt(0) instanceof StickerView && stickers.getChildAt(1) instanceof StickerView);
    }

    // Rule: pages of 32 (count 70: 3 dots, 32 images on page 0, 6 on page 2); an unreadable database shows the error
    // in the category list and the pages, and a page removed before its images fail is left alone.
    @Test
    public void pagesOf32AndErrorDialog() throws Exception {
        // One background category claims 70 images and the loop adds 70 entries, i10 to i79; at 32
        // per page that makes pages of 32, 32 and 6, hence three dots.
        StringBuilder json = new StringBuilder("{\"categories\":{\"c\":{\"background\":true,\"count\":70,\"name\":\"Big\"}},\"images\":{");
        for (int i = 10; i < 80; i++) {
            // The comma is left out only before the first entry, i10.
            json.append(i > 10 ? "," : "").append("\"i").append(i).append("\":{\"category\":\"Big\",\"thumbnail\":true,\"type\":\"background\"}");
        }
        File db = File.createTempFile("t2db", ".json");
        Files.write(db.toPath(), json.append("}}").toString().getBytes());
        System.setProperty("firebase.database.file", db.getPath());
        ScreenSlideActivity slide = Robolectric.buildActivity(ScreenSlideActivity.class,
                new Intent().putExtra("index", 0).putExtra("type", "background")).setup().get();
        // The adapter count is checked instead of child views, because a grid lays out only the
        // cells that fit.
        waitFor(() -> grid(slide, 0) != null && grid(slide, 0).getAdapter().getCount() == 32);
        assertEquals(3, ((ViewGroup) slide.findViewById(R.id.ly_dots_cotainer)).getChildCount());
        ((ViewPager) slide.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(() -> grid(slide, 2) != null && grid(slide, 2).getAdapter().getCount() == 6);

        // A page is added and removed at once, then the database file is deleted, so that page's
        // load fails after it has left the screen, and the test expects no crash.
        ScreenSlidePageFragment page = ScreenSlidePageFragment.create(0, 0, "background");
        slide.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        slide.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        db.delete();
        shadowOf(Looper.getMainLooper()).idle();
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class,
                new Intent().putExtra("type", "background")).setup().get();
        FragmentManager fragments = select.getSupportFragmentManager();
        // The category list reports the unreadable database in a dialog tagged genericDialog that
        // shows the error string.
        waitFor(() -> fragments.findFragmentByTag("genericDialog") instanceof GenericDialog);
        TextView message = fragments.findFragmentByTag("genericDialog").getView().findViewById(R.id.txtMain);
        assertEquals(select.getString(R.string.rapanui_error1), message.getText().toString());
        // The paged picker shows the same dialog when its data cannot be read.
        ScreenSlideActivity failed = Robolectric.buildActivity(ScreenSlideActivity.class,
                new Intent().putExtra("index", 0).putExtra("type", "background")).setup().get();
        waitFor(() -> failed.getSupportFragmentManager().findFragmentByTag("genericDialog") instanceof GenericDialog);
    }

    /**
     * Runs the full preset round trip: clicks the designer button, opens the category list from
     * its intent, and checks each row's name, its count of three and its cached thumbnail file. It
     * then opens the first category's page, picks the first image and passes the results back to
     * the list and then to the designer. Callers give the type the button must request and the
     * category names in order.
     */
    private void pickPreset(int button, String type, String... names) throws Exception {
        creator.findViewById(button).performClick();
        IntentForResult toList = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(type, toList.intent.getStringExtra("type"));
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class, toList.intent).setup().get();
        ListView list = select.findViewById(R.id.list_categories);
        // Rows and thumbnails load asynchronously; thumb reads 32 once a thumbnail has loaded and
        // -1 before.
        waitFor(() -> list.getChildCount() == names.length && thumb(list.getChildAt(0).findViewById(R.id.imgCategory)) == 32);
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txtCategory)).getText().toString());
            assertEquals("(3)", ((TextView) row.findViewById(R.id.txtNumberOfImg)).getText().toString());
            // Each category's thumbnail is also cached as a file named after the category.
            assertTrue(new File(select.getCacheDir(), names[i] + ".png").exists());
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        IntentForResult toPages = shadowOf(select).getNextStartedActivityForResult();
        ScreenSlideActivity slide = Robolectric.buildActivity(ScreenSlideActivity.class, toPages.intent).setup().get();
        // Waits for the third cell's thumbnail; three images fit on one page, so one dot shows.
        waitFor(() -> grid(slide, 0) != null && grid(slide, 0).getChildCount() == 3 && thumb(grid(slide, 0).getChildAt(2).findViewById(R.id.imgGrid)) == 32);
        assertEquals(1, ((ViewGroup) slide.findViewById(R.id.ly_dots_cotainer)).getChildCount());
        // Image thumbnails are cached as category_n.png, for example Colors_3.png for the third.
        assertTrue(new File(slide.getCacheDir(), names[0] + "_3.png").exists());
        // Position 0 resolves to the full image numbered 1, such as Colors_1.png, returned as an
        // absolute file URI.
        grid(slide, 0).performItemClick(null, 0, 0);
        waitFor(slide::isFinishing);
        Intent picked = shadowOf(slide).getResultIntent();
        assertEquals(Uri.fromFile(new File("stubs/data/storage/full/" + names[0] + "_1.png").getAbsoluteFile()).toString(),
                picked.getStringExtra("PRESET_IMAGE"));
        // Results are passed by hand: the list gets the picker's result and finishes, then the
        // designer gets the list's result.
        shadowOf(select).receiveResult(toPages.intent, shadowOf(slide).getResultCode(), picked);
        assertTrue(select.isFinishing());
        shadowOf(creator).receiveResult(toList.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Returns the grid of the page fragment with this page number and a view, or null until its
     * adapter is set. Each fragment in the manager is cast to a page fragment, so any other
     * fragment kind there throws ClassCastException.
     */
    private static GridView grid(ScreenSlideActivity slide, int page) {
        for (Fragment f : slide.getSupportFragmentManager().getFragments()) {
            if (((ScreenSlidePageFragment) f).getPageNumber() == page && f.getView() != null) {
                GridView grid = f.getView().findViewById(R.id.gridView);
                return grid.getAdapter() == null ? null : grid;
            }
        }
        return null;
    }

    /**
     * Returns the width of the bitmap an ImageView shows, or -1 when it shows no bitmap drawable;
     * tests tell a loaded thumbnail (32) from a full image (200) by it.
     */
    private static int thumb(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /**
     * Tries up to 100 times, each time advancing the looper clock 50 ms and sleeping 10 ms of real
     * time so background loaders can finish, about five simulated seconds in all; the last assert
     * fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
