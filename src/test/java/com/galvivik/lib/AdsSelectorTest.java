/*
 * Robolectric tests that drive AdsSelector through a started MenuActivity: the banner in the menu
 * layout, the rules for showing an interstitial, and the ad request built from the stored consent
 * state. Each test starts the menu with startMenu. Within a test, the AdsSelector singleton and
 * the default shared preferences carry state from one call to the next. The interstitial test
 * writes a loaded ad into a private field by reflection and clears it again at the end.
 */
package com.galvivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.galvivik.tshirt.print.MenuActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Job 20: the banner, and the rules for showing an interstitial and asking for non-personalised
 * ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsSelectorTest {

    /**
     * Builds the activity through create, start and resume, then idles the main looper so work the
     * activity posted has run before the caller inspects its views.
     */
    private static MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void bannerShowsUntilAdsAreRemoved() {
        MenuActivity menu = startMenu();
        ViewGroup banner = menu.findViewById(R.id.admobBannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // After startup the banner container must hold an AdView as its last child.
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
        // Showing it again replaces the banner instead of stacking a second one.
        AdsSelector.getInstance().showBanner(menu);
        assertEquals(1, banner.getChildCount());

        // Removal must outlast this activity, so the check builds a fresh menu and expects its
        // banner container to be GONE.
        AdsSelector.getInstance().removeAds(menu);
        assertTrue(AdsSelector.getInstance().isAdsRemove(menu));
        assertEquals(View.GONE, startMenu().findViewById(R.id.admobBannerView).getVisibility());
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndPastItsInterval() throws Exception {
        MenuActivity menu = startMenu();
        AdsSelector ads = AdsSelector.getInstance();
        // Through the ad stand-in nothing loads, so nothing shows and the caller goes on.
        assertFalse(GalvivikLib.showHomeAd(menu));

        // A one-element array lets the anonymous subclass below count show calls, which a plain
        // local int could not.
        final int[] shown = {0};
        // The private field holds the loaded interstitial; setting it by reflection makes the
        // selector act as if a load had completed.
        Field loaded = AdsSelector.class.getDeclaredField("mInterstitialAdmob");
        loaded.setAccessible(true);
        // InterstitialAd subclass whose show only counts calls and whose callback setter does
        // nothing.
        loaded.set(ads, new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        });
        // initAdmob stamped the time just now: within 90 s nothing shows, without an interval it does.
        assertFalse(ads.showInterstitial(90, menu));
        // Backdating the stored last-shown time by 90 001 ms puts it one millisecond past the
        // 90-second interval.
        PreferenceManager.getDefaultSharedPreferences(menu).edit()
                .putLong("PREF_AD_SHOWN_AT", System.currentTimeMillis() - 90_001).apply();
        assertTrue(ads.showInterstitial(90, menu));
        // The successful show stamps the time again, so an immediate second call falls inside the
        // interval; the counter then proves show ran once.
        assertFalse(ads.showInterstitial(90, menu));
        assertEquals(1, shown[0]);
        ads.removeAds(menu);
        // Once ads are removed nothing shows, even with no interval and an ad still loaded.
        assertFalse(ads.showInterstitial(null, menu));
        // Clears the singleton's field so the loaded ad does not carry into other tests.
        loaded.set(ads, null);
    }

    @Test
    public void nonPersonalisedAdsOnlyForEuUsersWhoDeclined() throws Exception {
        MenuActivity menu = startMenu();
        // getAdRequest is private and takes the activity as its only argument, so it is reached by
        // reflection.
        Method getAdRequest = AdsSelector.class.getDeclaredMethod("getAdRequest", Activity.class);
        getAdRequest.setAccessible(true);
        AdRequest request = (AdRequest) getAdRequest.invoke(AdsSelector.getInstance(), menu);
        // With no EU flag stored, the request carries no AdMob extras bundle at all.
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));

        PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("PREF_IS_EU", true)
                .putBoolean("PREF_CONSENT_ADS_GRANTED", false).apply();
        request = (AdRequest) getAdRequest.invoke(AdsSelector.getInstance(), menu);
        // An EU user who declined gets the extras bundle with "npa" set to "1".
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Only PREF_IS_EU changes here while consent stays false, and the extras vanish, so both
        // conditions are needed.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("PREF_IS_EU", false).apply();
        request = (AdRequest) getAdRequest.invoke(AdsSelector.getInstance(), menu);
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
