package com.galvivik.lib.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivik.lib.R;
import com.google.ads.consent.ConsentInformation;

import static com.galvivik.lib.utils.Constants.PREF_CONSENT_ADS_GRANTED;
import static com.galvivik.lib.utils.Constants.PREF_CONSENT_ALREADY_SHOWN;
import static com.galvivik.lib.utils.Constants.PREF_CONSENT_ANALITYCS_GRANTED;
import static com.galvivik.lib.utils.Constants.PREF_IS_EU;

/**
 * Consent screen for users in the EU (or where the location is unknown). It always ends with a
 * result for the caller: RESULT_OK when answered or not needed, RESULT_CANCELED on Back when
 * cancelable.
 */
public class ConsentActivity extends Activity {

    public static final int REQUEST_CONSENT = 1954;
    private static final String EXTRA_APP_NAME = "EXTRA_APP_NAME";
    private static final String EXTRA_ICON = "EXTRA_ICON";
    private static final String EXTRA_ALWAYS = "EXTRA_ALWAYS";
    private static final String EXTRA_CANCELABLE = "EXTRA_CANCELABLE";

    private boolean cancelable;

    /**
     * Starts the screen for a result (REQUEST_CONSENT). With always it shows even if already
     * answered or outside the EU; with cancelable Back leaves it without saving.
     */
    public static void showConsentActivity(Activity activity, int appNameRes, int iconRes, boolean always, boolean cancelable) {
        Intent intent = new Intent(activity, ConsentActivity.class);
        intent.putExtra(EXTRA_APP_NAME, appNameRes);
        intent.putExtra(EXTRA_ICON, iconRes);
        intent.putExtra(EXTRA_ALWAYS, always);
        intent.putExtra(EXTRA_CANCELABLE, cancelable);
        activity.startActivityForResult(intent, REQUEST_CONSENT);
    }

    /**
     * Whether the last check found the user in the EU (false before the first check).
     */
    public static boolean isEu(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_IS_EU, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean eu = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
        prefs.edit().putBoolean(PREF_IS_EU, eu).apply();

        Intent intent = getIntent();
        cancelable = intent.getBooleanExtra(EXTRA_CANCELABLE, false);
        if (!intent.getBooleanExtra(EXTRA_ALWAYS, false)
                && (!eu || prefs.getBoolean(PREF_CONSENT_ALREADY_SHOWN, false))) {
            // Nothing to ask: the caller goes on at once.
            setResult(RESULT_OK);
            finish();
            return;
        }

        setContentView(R.layout.lib_consent);
        ((ImageView) findViewById(R.id.libImgConsentIcon)).setImageResource(intent.getIntExtra(EXTRA_ICON, 0));
        ((TextView) findViewById(R.id.libTxtConsentName)).setText(intent.getIntExtra(EXTRA_APP_NAME, 0));

        // The choices start from the stored answers; with none stored both are granted.
        final CheckBox chkAds = findViewById(R.id.libChkConsentAds);
        final CheckBox chkAnalytics = findViewById(R.id.libChkConsentAnalytics);
        chkAds.setChecked(prefs.getBoolean(PREF_CONSENT_ADS_GRANTED, true));
        chkAnalytics.setChecked(prefs.getBoolean(PREF_CONSENT_ANALITYCS_GRANTED, true));

        findViewById(R.id.libBtnConsentAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(PREF_CONSENT_ADS_GRANTED, chkAds.isChecked())
                        .putBoolean(PREF_CONSENT_ANALITYCS_GRANTED, chkAnalytics.isChecked())
                        .putBoolean(PREF_CONSENT_ALREADY_SHOWN, true).apply();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Back leaves with RESULT_CANCELED only when cancelable; otherwise an answer is required.
     */
    @Override
    public void onBackPressed() {
        if (cancelable) {
            super.onBackPressed();
        }
    }
}
