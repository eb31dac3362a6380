/*
 * Robolectric tests add a text sticker through the text editor, reopen it and check that each
 * chosen value comes back, and check that the editor's colour and font dialogs are gone after the
 * activity is recreated. The designer and editor share the edited text through the static
 * CreatorActivity fields newTextAdded and newBitmapAdded, which setUp clears so no values carry
 * over between tests. The xhdpi qualifier sets a density of 2, so text sizes in pixels differ from
 * their scaled values. Helpers confirm the editor, fetch a dialog's view by tag, wait for layout
 * and send a touch down.
 */
package com.galvivik.tshirt.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvivik.tshirt.print.model.TextAdded;
import com.galvivik.tshirt.print.stickerview.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TextStickerTest {

    @Before
    public void setUp() {
        // Static fields outlive a test, so both are reset before each one.
        CreatorActivity.newTextAdded = null;
        CreatorActivity.newBitmapAdded = null;
    }

    // Job 11, and issue 7: on a dense screen a reopened and confirmed text keeps its pixel size.
    @Test
    public void textStickerIsAddedAndEditedWithItsValues() {
        CreatorActivity creator = Robolectric.buildActivity(CreatorActivity.class).setup().get();
        ViewGroup stickers = creator.findViewById(R.id.lyMainImage);
        // The text action opens the editor for a result with request code ACT_RESULT_SELECT_TEXT.
        creator.findViewById(R.id.lyActionsActionText).performClick();
        IntentForResult open = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(CreatorActivity.ACT_RESULT_SELECT_TEXT, open.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, open.intent).setup().get();
        TextView preview = text.findViewById(R.id.textToEdit);
        ((EditText) text.findViewById(R.id.editTxtChangeText)).setText("Hello");
        ((SeekBar) text.findViewById(R.id.seekText)).setProgress(30);
        text.findViewById(R.id.btnTextLeft).performClick();
        text.findViewById(R.id.btnStroke3).performClick();
        text.findViewById(R.id.lyBtnTextColor).performClick();
        View picker = dialog(text, "colorPickerDialog").findViewById(R.id.colorPicker);
        // Touches at 3.5/6 of the picker's width and a quarter of its height, which the later
        // assertion expects to give pure red.
        touch(picker, picker.getWidth() * 3.5f / 6, picker.getHeight() / 4f);
        dialog(text, "colorPickerDialog").findViewById(R.id.btnPickColor).performClick();
        text.findViewById(R.id.lyBtnTextFont).performClick();
        ListView fonts = dialog(text, "dialogFont").findViewById(R.id.listViewFilter);
        // Tries the first 23 font rows; from row 1 on, each must put a typeface on the
        // selected-font label, and row 22 is the one left selected.
        for (int i = 0; i < 23; i++) {
            fonts.performItemClick(null, i, i);
            if (i > 0) {
                assertNotNull(((TextView) text.findViewById(R.id.txtFontSelected)).getTypeface());
            }
        }
        // The preview's font, text and pixel size are recorded before confirming, to compare with
        // the reopened editor.
        Typeface font = preview.getTypeface();
        String typed = preview.getText().toString();
        float size = preview.getTextSize();
        TextAdded added = done(text, creator, open);
        assertEquals(1, stickers.getChildCount());
        StickerView sticker = (StickerView) stickers.getChildAt(0);

        waitForLayout(sticker);
        // The test takes the text as spanning half the sticker's width, so scale maps preview
        // pixels to sticker pixels: a 600-px sticker and a 150-px preview give 300 / 150 = 2.
        float scale = sticker.getWidth() / 2f / preview.getWidth();
        // The touch lands three quarters across, on the top edge of the vertically centred scaled
        // text, which is expected to reopen the editor.
        touch(sticker, sticker.getWidth() * 3 / 4f, (sticker.getHeight() - preview.getHeight() * scale) / 2);
        IntentForResult reopen = shadowOf(creator).getNextStartedActivityForResult();
        TextActivity again = Robolectric.buildActivity(TextActivity.class, reopen.intent).setup().get();
        TextView preview2 = again.findViewById(R.id.textToEdit);
        assertEquals(typed, ((EditText) again.findViewById(R.id.editTxtChangeText)).getText().toString());
        assertEquals(Gravity.LEFT, preview2.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Color.RED, preview2.getCurrentTextColor());
        assertEquals(font, preview2.getTypeface());
        // The reopened editor must show the same pixel size within 0.01 px on this density-2
        // screen.
        assertEquals(size, preview2.getTextSize(), 0.01f);
        done(again, creator, reopen);
        // The value captured on the first confirm still reports that size after the second.
        assertEquals(size, added.size, 0.01f);
        assertEquals(1, stickers.getChildCount());
        // Editing replaces the sticker with a new view, so the count stays at one.
        assertNotSame(sticker, stickers.getChildAt(0));
    }

    // Rule: the colour and font dialogs, recreated (as on rotation) without their listeners, close.
    @Test
    public void recreatedDialogsClose() {
        ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class).setup();
        controller.get().findViewById(R.id.lyBtnTextColor).performClick();
        controller.get().findViewById(R.id.lyBtnTextFont).performClick();
        assertNotNull(dialog(controller.get(), "colorPickerDialog"));
        assertNotNull(dialog(controller.get(), "dialogFont"));
        // recreate() destroys and rebuilds the activity, restoring its fragments, and after idling
        // both dialogs must be gone.
        TextActivity text = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(text.getSupportFragmentManager().findFragmentByTag("colorPickerDialog"));
        assertNull(text.getSupportFragmentManager().findFragmentByTag("dialogFont"));
    }

    /**
     * Confirms the editor by clicking a button found by its position in the layout tree, the
     * second child of the content root's first inner group. It then checks the editor finished
     * with RESULT_OK, captures newTextAdded and delivers the result to the designer with no data
     * intent, since the text travels through the static field.
     */
    private static TextAdded done(TextActivity text, CreatorActivity creator, IntentForResult request) {
        ((ViewGroup) ((ViewGroup) ((ViewGroup) text.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0))
                .getChildAt(1).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        TextAdded added = CreatorActivity.newTextAdded;
        shadowOf(creator).receiveResult(request.intent, Activity.RESULT_OK, null);
        return added;
    }

    private static View dialog(TextActivity text, String tag) {
        // Idles first so a DialogFragment that was just shown is attached; no fragment with the
        // tag throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) text.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Advances the looper in 20 ms steps, at most 50 times or one simulated second, until the view
     * has a width.
     */
    private static void waitForLayout(View view) {
        for (int i = 0; i < 50 && view.getWidth() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(view.getWidth() > 0);
    }

    /**
     * Sends a single ACTION_DOWN at the given view-local point, with no matching up event.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
