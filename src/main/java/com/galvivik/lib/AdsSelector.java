/*
 * Manages AdMob banner, interstitial and rewarded ads through one shared instance, gated by two
 * SharedPreferences values: a remove-ads flag whose key is passed to initAdmob, and the time the
 * last full-screen ad was shown. initAdmob must run first, because isAdsRemove and loadAdmobBanner
 * read the preference key and banner unit id it stores. Full-screen ads are loaded and then shown:
 * setInterstitial and setRewardedVideo load asynchronously into fields, and the show methods
 * succeed only after a load callback has filled the field and the minimum interval has passed.
 * getAdRequest builds every request and applies the stored EU consent state.
 */
package com.galvivik.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class AdsSelector {

    public static final int SHOW_NOW = 0;
    public static final int WAIT_TIME = 1;
    private static final int DEFAULT_SECONDS_TO_SHOW = 90;
    /**
     * Preference key for the System.currentTimeMillis() value written by setLastAdShownTime;
     * shouldShowAd measures the interval since this time.
     */
    private static final String PREF_AD_SHOWN_AT = "PREF_AD_SHOWN_AT";
    private static final String TAG = "AdsSelector_tag";
    /**
     * Static and created lazily, so every caller shares the cached ads, the banner view and the
     * preference key.
     */
    private static AdsSelector instance = null;
    private boolean shouldReward = false;
    /**
     * Only the newest banner made by loadAdmobBanner; resumeBanner, destroyBanner and the hide
     * paths reach this one alone.
     */
    private AdView mAdViewAdmob;
    //Interstitial
    private InterstitialAd mInterstitialAdmob;
    //Rewarded
    private RewardedAd mRewardedVideoAd;
    /**
     * Key of the boolean remove-ads preference. It stays null until initAdmob stores it, and
     * isAdsRemove reads it on every check.
     */
    private String prefRemoveAds;
    private String admobBannerId;


    protected AdsSelector() {
        // Exists only to defeat instantiation.
    }

    /**
     * Reads the consent state from the default preferences each time it is called, so a consent
     * change applies to the next load without rebuilding anything.
     */
    private AdRequest getAdRequest(Activity activity) {

        boolean isEu = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_IS_EU", false);
        // Consent defaults to granted, so when the preference is missing the request is never
        // downgraded; only a stored EU flag combined with a stored refusal changes it.
        boolean isEuPermissionReceived = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_CONSENT_ADS_GRANTED", true);

        if (isEu && !isEuPermissionReceived) {
            Bundle extras = new Bundle();
            // The AdMob adapter reads "npa" set to "1" as a request for non-personalized ads.
            extras.putString("npa", "1");

            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        } else {
            return new AdRequest.Builder()
                    .build();
        }
    }

    /**
     * Stores the remove-ads key and banner unit id before anything else, because the banner and
     * gating methods depend on them even while SDK initialization is still running in the
     * background.
     */
    public void initAdmob(Activity activity, String prefRemoveAds, String admobBannerId, final OnInitCompleteListener onInitCompleteListener) {
        this.prefRemoveAds = prefRemoveAds;
        this.admobBannerId = admobBannerId;

        try {

            // The lambda runs when initialization completes, which can be after initAdmob has
            // returned. It registers the test devices with both the ads SDK and the consent SDK,
            // then signals the caller.
            MobileAds.initialize(activity, initializationStatus -> {
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
                testDeviceIds.add("0AD60E69645B7BEDD25EC0F8CFC93469");

                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);

                ConsentInformation.getInstance(activity).addTestDevice("0AD60E69645B7BEDD25EC0F8CFC93469");

                // A null listener is allowed; initialization then completes with no notification.
                if (onInitCompleteListener != null) {
                    onInitCompleteListener.onInitCompleteListener();
                }
            });

        } catch (ExceptionInInitializerError err) {
        }
        // Runs whether or not initialize threw, and right away rather than in the callback. The
        // interval check therefore counts from startup: with secondsToShow 90, the first timed ad
        // can appear 90 s after initAdmob.
        setLastAdShownTime(activity);
    }

    /**
     * Not synchronized; the first call creates the instance, and each later call returns that same
     * object.
     */
    public static AdsSelector getInstance() {
        if (instance == null) {
            instance = new AdsSelector();
        }

        return instance;
    }

    /**
     * Returns false both when ads are removed and when no interstitial is loaded or the interval
     * has not passed, so callers cannot tell these cases apart.
     */
    public boolean showInterstitial(Integer secondsToShow, Activity activity) {
        if (showAds(activity)) {
            return showInterstitialAdmob(activity, secondsToShow);
        } else {
            return false;
        }
    }


    /**
     * Displays rewarded video
     *
     * @return if the video was shown or not
     */
    public boolean showRewarded(final Activity activity, Integer secondsToShow, Boolean forceShow, final ShowRewardedListener showRewardedListener) {


        // forceShow skips only the remove-ads check; the interval and a loaded ad are still
        // required. forceShow is unboxed here, so it must not be null.
        if (!forceShow && !showAds(activity)) {
            return false;
        }

        if ((shouldShowAd(activity, secondsToShow) && mRewardedVideoAd != null)) {
            // The time is recorded before show, so the interval runs from the show request and not
            // from dismissal.
            setLastAdShownTime(activity);

            mRewardedVideoAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    showRewardedListener.onRewardUser();
                }
            });
            return true;
        } else {
            return false;
        }

    }

    /**
     * Set rewarded video.
     *
     * @param adUnitId rewarded video ad unit.
     */
    public void setRewardedVideo(final Activity activity, final RewardedListener rewardedListener, String adUnitId) {


        // Loads asynchronously. Until onAdLoaded runs, showRewarded returns false. The remove-ads
        // flag is not checked here.
        RewardedAd.load(activity, adUnitId,
                getAdRequest(activity), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, loadAdError.getMessage());
                        // Clearing the field on a failed load stops showRewarded from showing an
                        // earlier ad.
                        mRewardedVideoAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedVideoAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");

                        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d(TAG, "Ad failed to show.");
                                rewardedListener.onCloseVideoRewarded();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d(TAG, "Ad was dismissed.");
                                // The rewarded ad is dropped only when it is dismissed. A load
                                // must follow before the next showRewarded can succeed.
                                mRewardedVideoAd = null;
                                rewardedListener.onCloseVideoRewarded();
                            }
                        });
                    }
                });


    }


    /**
     * Both overloads check the remove-ads flag and then start the same load. An
     * IllegalStateException from the load is swallowed, so the field simply stays as it was.
     */
    public void setInterstitial(Activity activity, Integer showInterval, String interstitialId, final InterstitialListener listener) {
        if (showAds(activity)) {
            try {
                setInterstitialAdmob(activity, listener, interstitialId);
            } catch (IllegalStateException e) {
            }
        }
    }

    public void setInterstitial(Activity activity, String interstitialId, final InterstitialListener listener) {
        if (showAds(activity)) {
            try {
                setInterstitialAdmob(activity, listener, interstitialId);
            } catch (IllegalStateException e) {
            }

        }
    }

    /**
     * Same toggle as showBanner, but the container is searched for inside the given fragment view
     * instead of the activity.
     */
    public void showBannerFromFragment(Activity activity, View view) {
        if (showAds(activity)) {
            loadAdmobBanner(activity, view);
        } else {
            if (mAdViewAdmob != null) {
                mAdViewAdmob.destroy();
            }
            // The container must exist in view, or findViewById returns null and this line throws.
            view.findViewById(R.id.admobBannerView).setVisibility(View.GONE);
        }
    }

    /**
     * With a null view, the container is found from the activity's root view. A null colorResId
     * keeps the current background.
     */
    public void preloadBanner(Activity activity, View viewContent, Integer colorResId) {

        if (viewContent == null) {
            viewContent = activity.findViewById(android.R.id.content).getRootView();
        }

        RelativeLayout admobView = viewContent.findViewById(R.id.admobBannerView);

        if (colorResId != null) {
            admobView.setBackgroundColor(activity.getResources().getColor(colorResId));
        }
    }

    /**
     * With ads enabled, each call puts a new AdView in the container through loadAdmobBanner.
     * Otherwise the last AdView is destroyed and the container hidden.
     */
    public void showBanner(Activity activity) {
        if (showAds(activity)) {

            activity.findViewById(R.id.admobBannerView).setVisibility(View.VISIBLE);

            loadAdmobBanner(activity, null);

        } else {
            if (mAdViewAdmob != null) {
                mAdViewAdmob.destroy();
            }

            activity.findViewById(R.id.admobBannerView).setVisibility(View.GONE);
        }
    }

    public void pause(Activity activity) {

    }

    public void resumeBanner(Activity activity) {

        if (mAdViewAdmob != null) {
            mAdViewAdmob.resume();
        }
    }

    public void destroyBanner(Activity activity) {

        if (mAdViewAdmob != null) {
            mAdViewAdmob.destroy();
        }
    }


    private boolean showInterstitialAdmob(Activity activity, Integer secondsToShow) {
        // Both a loaded interstitial and an elapsed interval are required. Passing null for
        // secondsToShow drops the interval check.
        if (shouldShowAd(activity, secondsToShow) && mInterstitialAdmob != null) {
            setLastAdShownTime(activity);
            mInterstitialAdmob.show(activity);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the remove-ads flag again with the application context, since the same default
     * preferences hold it.
     */
    private void setInterstitialAdmob(Activity activity, final InterstitialListener interstitialListener, String interstitialAdId) {

        if (!isAdsRemove(activity.getApplicationContext())) {

            InterstitialAd.load(activity, interstitialAdId,
                    getAdRequest(activity), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitialAdmob = interstitialAd;
                            Log.i(TAG, "onAdLoaded");

                            mInterstitialAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                    interstitialListener.onAdClose();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("TAG", "The ad failed to show.");
                                    interstitialListener.onAdClose();
                                }

                                // The field is cleared as soon as the ad appears, not on
                                // dismissal, so each interstitial is shown at most once and needs
                                // a new setInterstitial call before the next one. onAdClose is
                                // called on both dismissal and failure to show.
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAdmob = null;
                                    interstitialListener.onAdShow();
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.i(TAG, loadAdError.getMessage());
                            // Clearing on failure keeps showInterstitial from showing an earlier
                            // ad.
                            mInterstitialAdmob = null;
                        }
                    });

        }
    }

    /**
     * A null fragmentView means the activity root view is searched. Each call destroys and removes
     * the AdViews already in admobBannerView before adding a new one; mAdViewAdmob points to the
     * newest, which resume and destroy reach.
     */
    private void loadAdmobBanner(Activity activity, View fragmentView) {

        View viewContent;
        if (fragmentView == null) {
            viewContent = activity.findViewById(android.R.id.content).getRootView();

        } else {
            viewContent = fragmentView;
        }

        RelativeLayout admobView = viewContent.findViewById(R.id.admobBannerView);
        admobView.setVisibility(View.VISIBLE);
        // Each old AdView is destroyed before removeAllViews, so no AdView is only detached while
        // still active.
        for (int i = 0; i < admobView.getChildCount(); i++) {
            if (admobView.getChildAt(i) instanceof AdView) {
                ((AdView) admobView.getChildAt(i)).destroy();
            }
        }
        admobView.removeAllViews();

        // A new AdView is created on every call, and only this one is kept in mAdViewAdmob.
        mAdViewAdmob = new AdView(activity);
        mAdViewAdmob.setAdUnitId(admobBannerId);
        mAdViewAdmob.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout.LayoutParams paramsAdmobView = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        admobView.addView(mAdViewAdmob, paramsAdmobView);
        mAdViewAdmob.setVisibility(View.VISIBLE);

        mAdViewAdmob.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Once an ad loads, this centers the container in its parent and replaces its
                // layout params with WRAP_CONTENT ones.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                admobView.setLayoutParams(params);
            }
        });

        try {
            // If initAdmob was never called, admobBannerId is null and no load is attempted. Any
            // exception from loadAd is swallowed, which leaves an empty banner in the container.
            if (mAdViewAdmob.getAdSize() != null && mAdViewAdmob.getAdUnitId() != null) {
                mAdViewAdmob.loadAd(getAdRequest(activity));

            }

        } catch (Exception err) {
            //Do nothing...
        }
    }

    /**
     * Ads are shown unless the remove-ads preference is true.
     */
    private boolean showAds(Activity activity) {

        return !isAdsRemove(activity);
    }

    /**
     * apply writes in the background but updates the in-memory preferences at once, so a
     * shouldShowAd call right after it sees the new time.
     */
    public void setLastAdShownTime(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(PREF_AD_SHOWN_AT, System.currentTimeMillis()).apply();
    }

    /**
     * A null secondsToShow always allows the ad. A missing timestamp reads as 0, so the elapsed
     * time is huge and the ad is allowed. Example: last shown at 1000000 ms, now 1085000,
     * secondsToShow 90; the elapsed 85000 is under 90000, so the result is false.
     */
    private boolean shouldShowAd(Activity activity, Integer secondsToShow) {
        boolean shouldShow = true;
        if (secondsToShow != null) {
            long lastTimeShown = PreferenceManager.getDefaultSharedPreferences(activity).getLong(PREF_AD_SHOWN_AT, 0);
            // 1000 * secondsToShow is int arithmetic, so secondsToShow must stay below 2147484 for
            // the limit to stay positive.
            shouldShow = (System.currentTimeMillis() - lastTimeShown) >= (1000 * secondsToShow);
        }

        return shouldShow;
    }

    /**
     * Defaults to false, so ads are shown until removeAds has stored true under the key from
     * initAdmob.
     */
    public boolean isAdsRemove(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefRemoveAds, false);
    }

    /**
     * Nothing in this class sets the flag back to false.
     */
    public void removeAds(Context context) {

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefRemoveAds, true).apply();
    }

    /**
     * Callbacks for interstitials loaded through setInterstitial. onAdShow fires when the ad
     * appears; onAdClose fires on dismissal and on failure to show.
     */
    public interface InterstitialListener {

        void onAdShow();

        void onAdClose();
    }

    /**
     * Only onCloseVideoRewarded is called from this class, on dismissal and on failure to show.
     */
    public interface RewardedListener {

        void onCloseVideoRewarded();

        void onRewardedNotReady();

        void onRewardUser();
    }

    /**
     * Called once the user earns the reward of an ad shown by showRewarded.
     */
    public interface ShowRewardedListener {

        void onRewardUser();
    }

    public interface OnInitCompleteListener {
        void onInitCompleteListener();
    }
}
