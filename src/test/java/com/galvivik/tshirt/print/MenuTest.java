/*
 * Robolectric tests drive the splash, consent and menu screens as real activities and check the
 * intents, dialogs, toasts, fragments and stored preferences they leave behind. The helpers menu()
 * and click() drain the main looper after building or clicking, so work posted by the screen has
 * run before anything is asserted. market() consumes the next started activity from the queue that
 * Robolectric records. Tests read and write the default shared preferences through prefs. The rate
 * test calls library initialisation repeatedly to move the app toward its rate offer, then pauses
 * and resumes one controller to trigger the check.
 */
package com.galvivik.tshirt.print;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.galvivik.lib.GalvivikLib;
import com.galvivik.lib.consent.ConsentActivity;
import com.galvivik.lib.utils.Controller;
import com.galvivik.tshirt.print.fragments.MenuFragment;
import com.galvivik.tshirt.print.fragments.SavedImagesGridFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import static com.galvivik.lib.utils.Constants.*;

/**
 * Runs under Robolectric, so activities, the main looper and preferences are simulated in the JVM,
 * and each test starts from a fresh application.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Default preferences of the test application; the consent test reads the stored answers here
     * and writes the EU flag.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Picasso obtains its context from this provider, and Robolectric does not start providers
        // by itself, so it is registered under the app's authority before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galvivik.tshirt.print.com.squareup.picasso");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the menu through create, start, resume and visible, then idles the main looper so
     * fragment transactions and other posted startup work have run before the caller looks at
     * views.
     */
    private MenuActivity menu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Clicks the view with this id, then idles the looper so handlers or fragment changes posted
     * by the click are visible to the next assertion; an id missing from the layout throws
     * NullPointerException.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the data URI of the next activity this activity started and removes it from
     * Robolectric's queue, so a second call sees the start after it.
     */
    private static String market(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    // Job 2: the consent answers are stored, asked once, and the EU-only policy entry reopens the screen.
    @Test
    public void consentStoresAnswersAndPolicyEntryReopensIt() {
        // The splash screen is expected to start consent for a result, and its intent is reused so
        // the consent activity gets the same extras.
        Intent first = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get())
                .getNextStartedActivityForResult().intent;
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, first).setup().get();
        // The stored flags below expect this one click to leave ads refused while analytics stays
        // granted.
        consent.findViewById(R.id.libChkConsentAds).performClick();
        consent.findViewById(R.id.libBtnConsentAccept).performClick();
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        // The read defaults to false, so true here means the consent flow itself stored the EU
        // flag.
        assertTrue(prefs.getBoolean(PREF_IS_EU, false));
        assertFalse(prefs.getBoolean(PREF_CONSENT_ADS_GRANTED, true));
        assertTrue(prefs.getBoolean(PREF_CONSENT_ANALITYCS_GRANTED, false));
        // A second consent screen built from the same intent finishes at once, which shows the
        // answers are asked for only once.
        assertTrue(Robolectric.buildActivity(ConsentActivity.class, first).setup().get().isFinishing());

        MenuActivity menu = menu();
        // The policy entry is visible because the flow above stored the EU flag as true.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lyPolicy).getVisibility());
        click(menu, R.id.lyPolicy);
        // Unlike the first intent, the one started by the policy entry must keep the consent
        // screen open.
        Intent again = shadowOf(menu).getNextStartedActivityForResult().intent;
        consent = Robolectric.buildActivity(ConsentActivity.class, again).setup().get();
        assertFalse(consent.isFinishing());
        // Back without accepting cancels and finishes the screen.
        consent.onBackPressed();
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).getResultCode());

        // commit() writes synchronously, so the menu built next reads false and hides the policy
        // entry.
        prefs.edit().putBoolean(PREF_IS_EU, false).commit();
        assertEquals(View.GONE, menu().findViewById(R.id.lyPolicy).getVisibility());
    }

    /**
     * Returns the fragment now in content_frame, which tells the menu fragment apart from the
     * saved-designs grid.
     */
    private static Object shown(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    // Job 16: saved designs: message without a folder; else the grid, a tap opens the designer, back returns.
    @Test
    public void savedListsDesignsAndOpensOne() throws Exception {
        MenuActivity menu = menu();
        // The fresh test storage has no saves folder yet, so the app shows a toast and the menu
        // fragment stays.
        click(menu, R.id.lySaved);
        assertEquals("no saves", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(menu) instanceof MenuFragment);

        // Saves are read from a folder named after the app name inside the public Downloads
        // directory; creating it with one PNG makes the grid appear.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                menu.getString(R.string.app_name));
        assertTrue(dir.mkdirs());
        File png = new File(dir, "design.png");
        assertTrue(png.createNewFile());
        click(menu, R.id.lySaved);
        assertTrue(shown(menu) instanceof SavedImagesGridFragment);
        // The grid is taken as the first child of content_frame.
        GridView grid = (GridView) ((ViewGroup) menu.findViewById(R.id.content_frame)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        // performItemClick needs an item view, so the adapter builds the one for position 0, the
        // only file.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(CreatorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("file://" + png.getPath(), open.getStringExtra(MenuActivity.IS_FROM_SAVED));

        // Back pops the grid, and idling completes the fragment transaction before the check.
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(menu) instanceof MenuFragment);
    }

    /**
     * Initialises the library count times on the test application; the rate test treats each call
     * as one more app launch.
     */
    private static void launches(int count) {
        for (int i = 0; i < count; i++) {
            GalvivikLib.initializeGalvivikLib(RuntimeEnvironment.getApplication(), "", "game.ttf");
        }
    }

    // Job 17: rate dialog offered after 5 launches and from the menu; rate opens the store page, no offer after it.
    @Test
    public void rateIsOfferedAfterFiveLaunchesAndOpensTheStore() {
        // The controller is kept so the same menu can be paused and resumed, and resuming is when
        // the rate offer is checked.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        // Three launches stay below the threshold, so resuming shows no dialog.
        launches(3);
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        // One more launch reaches the threshold, so the next resume shows the rate dialog.
        launches(1);
        controller.pause().resume();
        Dialog offered = ShadowDialog.getLatestDialog();
        assertTrue(offered.isShowing());
        offered.findViewById(com.galvivik.lib.R.id.libBtnRateNow).performClick();
        // Rating now opens the store page for the app's package.
        assertEquals("market://details?id=com.galvivik.tshirt.print", market(menu));

        // After rating, more launches and a resume open no new dialog, so the latest dialog is
        // still the one already answered.
        launches(5);
        controller.pause().resume();
        assertSame(offered, ShadowDialog.getLatestDialog());
        // The menu's rate entry still opens a fresh dialog after the user has rated.
        click(menu, R.id.lyRate);
        assertNotSame(offered, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Job 18: share starts a chooser for the app's name and link as plain text.
    @Test
    public void shareOffersTheAppLink() {
        MenuActivity menu = menu();
        // The share entry wraps an ACTION_SEND in a chooser whose text is the app title, a newline
        // and the store link for the package.
        click(menu, R.id.lyShare);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("T-Shirt Designer\nhttps://play.google.com/store/apps/details?id=com.galvivik.tshirt.print",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Returns the quit overlay's background view, or null once the overlay has been taken out of
     * the layout.
     */
    private static View quitDialog(Activity activity) {
        return activity.findViewById(R.id.lyBgQuit);
    }

    /**
     * Presses back to open the quit overlay, idles so the list gets laid out, then reads each
     * row's name in display order; only rows the list has attached are counted.
     */
    private static List<String> showQuitApps(MenuActivity menu) {
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = menu.findViewById(R.id.recyclerView_quit_apps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.libTxtQuitApp)).getText().toString());
        }
        return names;
    }

    // Job 19: back shows the other apps in order; a tap opens the store; cancel and back close; quit ends.
    @Test
    public void backShowsQuitDialog() {
        MenuActivity menu = menu();
        // The first row's tap opens that app's store page.
        assertEquals(List.of("Dead Radar", "Keep Calm Maker", "Memes Creator"), showQuitApps(menu));
        ((ViewGroup) menu.findViewById(R.id.recyclerView_quit_apps)).getChildAt(0).performClick();
        assertEquals("market://details?id=com.galvivik.camera.dead.radar", market(menu));
        // Cancel removes the overlay from the layout rather than hiding it, so the lookup returns
        // null.
        click(menu, R.id.btnCancel);
        assertNull(quitDialog(menu));

        showQuitApps(menu);
        // A real back key goes down then up, first through the decor view's pre-IME path, which
        // the overlay may consume; only an unconsumed event falls through to the activity.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (!menu.getWindow().getDecorView().dispatchKeyEventPreIme(key)) {
                menu.dispatchKeyEvent(key);
            }
        }
        // Back with the overlay open closes it without finishing the menu.
        assertNull(quitDialog(menu));
        assertFalse(menu.isFinishing());

        showQuitApps(menu);
        // Quit finishes the menu activity.
        click(menu, R.id.btnQuit);
        assertTrue(menu.isFinishing());
    }

    // Rule (job 19): Controller keeps GhostRadar and local names outside English; unknown packages get ScratchLogo.
    @Test
    public void quitAppsFollowTheDeviceLanguage() {
        // The default locale is JVM-wide state, so it is saved and restored in finally to keep
        // later tests in English.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es", "ES"));
            // Under Spanish the same three apps come back with local names, in the same order.
            assertEquals(List.of("Radar de fantasmas", "Creador Keep Calm", "Creador de memes"), showQuitApps(menu()));
        } finally {
            Locale.setDefault(saved);
        }
        // A package Controller does not know maps to a default app id.
        assertEquals("ScratchLogo", Controller.getAppId("com.example.unknown"));
    }
}
