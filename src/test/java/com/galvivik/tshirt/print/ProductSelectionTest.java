/*
 * Robolectric tests check the product selection screen: how the menu opens it, its tutorial and
 * info web panel, the codes each product gives out, and back handling. The screen's mode comes
 * from the isStarting extra. When it is true, as from the menu, a product starts the designer and
 * the screen finishes; when it is false, a product returns its codes as the activity result.
 * Products are found by view id, and the codes are compared against SelectProductActivity's
 * exported keys and constants.
 */
package com.galvivik.tshirt.print;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galvivik.tshirt.print.SelectProductActivity.*;

@RunWith(RobolectricTestRunner.class)
public class ProductSelectionTest {

    /**
     * Builds the menu, clicks the given entry, checks it starts the selection screen with
     * isStarting true, then builds that screen from the same intent so it runs in starting mode.
     */
    private static SelectProductActivity fromMenu(int entry) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(entry).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SelectProductActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isStarting", false));
        return Robolectric.buildActivity(SelectProductActivity.class, intent).setup().get();
    }

    /**
     * Looks up a view by id and returns its visibility; a missing id throws NullPointerException.
     */
    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    // Job 4: "how to" turns the tutorial on; closing it shows the products.
    @Test
    public void howToShowsTutorialThenProducts() {
        // The tutorial preference is switched off first, so a tutorial that then shows comes from
        // the how-to entry and not from a first-run default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREF_SHOW_TUTO", false).commit();
        SelectProductActivity select = fromMenu(R.id.lyHowTo);
        assertEquals(View.VISIBLE, visibility(select, R.id.lyInitTuto1));
        assertEquals(View.GONE, visibility(select, R.id.scrollView));
        select.findViewById(R.id.btnTutoClose).performClick();
        assertEquals(View.GONE, visibility(select, R.id.lyInitTuto1));
        assertEquals(View.VISIBLE, visibility(select, R.id.scrollView));
    }

    // Job 5: each info button opens its page in the web panel; closing returns to the tutorial.
    @Test
    public void infoButtonsOpenTheirPages() {
        // Built without extras, since the info buttons are checked apart from either mode.
        SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class).setup().get();
        // Each row pairs a button id with the path expected after the store's base address.
        Object[][] pages = {{R.id.btn_delivery_info, "delivery/"}, {R.id.btn_returns_exchanges, "returns-and-exchanges/"},
                {R.id.btn_sizing_ifo, "sizing/"}, {R.id.btn_privacy_policy, "privacy-policy/"},
                {R.id.btn_ecolabelling_disclaimer, "ecolabelling-disclaimer/"}, {R.id.btn_cookies, "use-of-cookies-and-disclaimer/"}};
        for (Object[] page : pages) {
            select.findViewById((Integer) page[0]).performClick();
            assertEquals(View.VISIBLE, visibility(select, R.id.lyInitTutoWebView));
            assertEquals(View.GONE, visibility(select, R.id.lyInitTuto1));
            // Robolectric's WebView shadow records the last URL passed to loadUrl, so no page is
            // fetched.
            assertEquals("https://store.example/" + page[1], shadowOf((WebView) select.findViewById(R.id.webView)).getLastLoadedUrl());
            // Closing brings the tutorial back, so each loop turn starts from the same state.
            select.findViewById(R.id.btnCloseWebView).performClick();
            assertEquals(View.VISIBLE, visibility(select, R.id.lyInitTuto1));
            assertEquals(View.GONE, visibility(select, R.id.lyInitTutoWebView));
        }
    }

    // Job 3: "create" opens the selection; a product opens the designer with its codes.
    @Test
    public void createOpensDesignerWithProductCodes() {
        SelectProductActivity select = fromMenu(R.id.lyCreateTShirt);
        // Women's baby blue maps to internal code tshirt_19 and item code RNB1.
        select.findViewById(R.id.women_baby_blue).performClick();
        Intent creator = shadowOf(select).getNextStartedActivity();
        assertEquals(CreatorActivity.class.getName(), creator.getComponent().getClassName());
        assertEquals("tshirt_19", creator.getStringExtra(TSHIRT_INTERNAL_CODE));
        assertEquals(BABY_BLUE, creator.getStringExtra(TSHIRT_COLOR_CODE));
        assertEquals("RNB1", creator.getStringExtra(TSHIRT_ITEM_CODE));
        // In starting mode the screen finishes after starting the designer.
        assertTrue(select.isFinishing());
    }

    // Rule (jobs 3, 6): every product returns its internal code, colour and item code when selecting.
    @Test
    public void everyProductReturnsItsCodes() throws Exception {
        // Each row holds a view id, the number after tshirt_, the colour name and the item code;
        // the numbers are not in row order, as with kids white 27 before kids denim blue 24.
        Object[][] table = {
                {R.id.men_white, "01", "White", "RNA1"}, {R.id.men_black, "02", "Black", "RNA1"},
                {R.id.men_bright_blue, "03", "Bright Blue", "RNA1"}, {R.id.men_dark_gray, "04", "Dark Grey", "RNA1"},
                {R.id.men_denim_blue, "05", "Denim Blue", "RNA1"}, {R.id.men_athletic_gray, "06", "Athletic Grey", "RNA1"},
                {R.id.men_red, "07", "Red", "RNA1"}, {R.id.men_rapuni_green, "08", "Rapanui Green", "RNA1"},
                {R.id.men_mustard, "10", "Mustard", "RNA1"}, {R.id.women_white, "13", "White", "RNB1"},
                {R.id.women_black, "14", "Black", "RNB1"}, {R.id.women_athletic_grey, "15", "Athletic Grey", "RNB1"},
                {R.id.women_denim_blue, "16", "Denim Blue", "RNB1"}, {R.id.women_baby_blue, "19", "Baby Blue", "RNB1"},
                {R.id.top_white, "21", "White", "RNB3"}, {R.id.top_black, "22", "Black", "RNB3"},
                {R.id.kids_white, "27", "White", "RNC1"}, {R.id.kids_denim_blue, "24", "Denim Blue", "RNC1"}};
        for (Object[] row : table) {
            // isStarting false makes each click set a result instead of starting the designer, and
            // a fresh screen per row keeps results apart.
            Intent selecting = new Intent(RuntimeEnvironment.getApplication(), SelectProductActivity.class)
                    .putExtra("isStarting", false);
            SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class, selecting).setup().get();
            select.findViewById((Integer) row[0]).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
            Intent result = shadowOf(select).getResultIntent();
            assertEquals("tshirt_" + row[1], result.getStringExtra(TSHIRT_INTERNAL_CODE));
            assertEquals(row[2], result.getStringExtra(TSHIRT_COLOR_CODE));
            assertEquals(row[3], result.getStringExtra(TSHIRT_ITEM_CODE));
            // The designer shows the shirt picture of that code.
            assertNotNull(BitmapFactory.decodeStream(select.getAssets().open("drawable/tshirt_" + row[1] + ".jpeg")));
        }
    }

    // Rule: back while the wait overlay shows only hides it; the next back leaves.
    @Test
    public void backHidesWaitOverlayFirst() {
        SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class).setup().get();
        // The overlay is shown by hand to reach the state the screen has while it is busy.
        select.findViewById(R.id.lyWait).setVisibility(View.VISIBLE);
        select.onBackPressed();
        assertEquals(View.GONE, visibility(select, R.id.lyWait));
        assertFalse(select.isFinishing());
        select.onBackPressed();
        assertTrue(select.isFinishing());
    }
}
