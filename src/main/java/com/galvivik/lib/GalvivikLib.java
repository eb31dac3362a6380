package com.galvivik.lib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Entry point of the library: start-up, the quit dialog, the rate dialog and the home ad. The
 * launch count and the rated flag live in default shared preferences.
 */
public class GalvivikLib {

    // Launches after which tryToShowRate offers the rate dialog by itself.
    private static final int LAUNCHES_TO_RATE = 5;
    // Minimum seconds between two home interstitials.
    private static final int SECONDS_HOME_AD = 90;
    private static final String PREF_LAUNCHES = "PREF_LIB_LAUNCHES";
    private static final String PREF_RATED = "PREF_LIB_RATED";

    private static Application application;
    private static String trackingId;
    // Asset path of the font used for the rate dialog's title.
    private static String fontAsset;

    /**
     * Keeps the settings and counts this launch. Call once from Application.onCreate.
     */
    public static void initializeGalvivikLib(Application app, String trackingId, String fontAsset) {
        GalvivikLib.application = app;
        GalvivikLib.trackingId = trackingId;
        GalvivikLib.fontAsset = fontAsset;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt(PREF_LAUNCHES, prefs.getInt(PREF_LAUNCHES, 0) + 1).apply();
    }

    /**
     * Shows the quit dialog with the other apps over the activity's content.
     */
    public static void showQuitApps(Activity activity) {
        new QuitAppsView(activity).show(activity);
    }

    /**
     * Offers the rate dialog once the launches reach LAUNCHES_TO_RATE, unless the user already
     * rated. The count starts again from zero, so the next offer comes after as many launches.
     */
    public static void tryToShowRate(Activity activity, String appName, int iconRes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean(PREF_RATED, false) && prefs.getInt(PREF_LAUNCHES, 0) >= LAUNCHES_TO_RATE) {
            prefs.edit().putInt(PREF_LAUNCHES, 0).apply();
            showRate(activity, appName, iconRes);
        }
    }

    /**
     * Shows the rate dialog. Rate stores the rated flag and opens the store page of this app;
     * later only closes the dialog.
     */
    public static void showRate(final Activity activity, String appName, int iconRes) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lib_dialog_rate);

        ((ImageView) dialog.findViewById(R.id.libImgRateIcon)).setImageResource(iconRes);
        TextView txtTitle = dialog.findViewById(R.id.libTxtRateTitle);
        txtTitle.setText(activity.getString(R.string.lib_rate_title, appName));
        txtTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontAsset));

        dialog.findViewById(R.id.libBtnRateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PREF_RATED, true).apply();
                dialog.dismiss();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No store app on this device: nothing to open.
                }
            }
        });
        dialog.findViewById(R.id.libBtnRateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the interstitial if one is loaded and SECONDS_HOME_AD have passed since the last ad.
     *
     * @return true if the ad showed, so the caller waits for it instead of going on
     */
    public static boolean showHomeAd(Activity activity) {
        return AdsSelector.getInstance().showInterstitial(SECONDS_HOME_AD, activity);
    }
}
