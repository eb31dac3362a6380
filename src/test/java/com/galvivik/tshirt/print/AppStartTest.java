/*
 * One test walking the app start from the manifest's launcher activity through the consent screen
 * to the menu, then printing and checking the menu's visible texts. Robolectric does not start a
 * requested activity by itself, so the test takes each started intent from the shadow of the
 * activity that sent it, builds the target itself and returns the consent result with
 * receiveResult. collectVisibleTexts walks the view tree depth-first and skips hidden branches, so
 * the list keeps layout order.
 */
package com.galvivik.tshirt.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvivik.lib.consent.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1, and the README's start command: starts the launcher activity of the manifest, answers
 * the consent screen as a user would and prints what the menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startGoesThroughSplashAndConsentToTheMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest instead of being named, so the test starts
        // whatever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(splash instanceof SplashActivity);

        // The splash waits for the consent screen, which asks first (the location is unknown).
        ShadowActivity.IntentForResult consentRequest = shadowOf(splash).getNextStartedActivityForResult();
        // The consent screen is built from the very intent the splash sent, so its extras reach
        // it.
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, consentRequest.intent).setup().get();
        consent.findViewById(R.id.libBtnConsentAccept).performClick();
        assertTrue(consent.isFinishing());
        // Hands the consent screen's result code back to the splash as the system would; the
        // result carries no data.
        shadowOf(splash).receiveResult(consentRequest.intent, shadowOf(consent).getResultCode(), null);

        Intent menuIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        // The splash finishes once it has started the menu.
        assertTrue(splash.isFinishing());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> entries = new ArrayList<>();
        collectVisibleTexts(menu.findViewById(R.id.content_frame), entries);
        System.out.println("Menu of " + ((TextView) menu.findViewById(R.id.txtAppName)).getText() + ": " + entries
                + (menu.findViewById(R.id.admobBannerView).getVisibility() == View.VISIBLE ? " (banner area shown)" : ""));
        // Entries appear in the child order of content_frame, top to bottom.
        assertEquals("[CREATE, SAVED, HOW TO, RATE, SHARE, PRIVACY POLICY]", entries.toString());
    }

    private static void collectVisibleTexts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the walk returns before reaching any children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextView subclasses, so their labels are collected here too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectVisibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
