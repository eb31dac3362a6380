/*
 * Splash screen that shows the shared consent screen on creation and, when an activity result
 * comes back, moves on to MenuActivity.
 */
package com.galvivik.tshirt.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvivik.lib.consent.ConsentActivity;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_lib);
        ConsentActivity.showConsentActivity(this, R.string.app_name, R.drawable.ic_launcher, false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored, so whatever the consent screen returns leads to
        // the menu, and finish() removes the splash so back does not return to it.
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }
}
