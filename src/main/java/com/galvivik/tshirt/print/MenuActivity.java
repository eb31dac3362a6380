/*
 * Hosts the app's main menu. On first creation it adds a MenuFragment tagged MENU_FRAGMENT to
 * content_frame and the back stack, then starts the ads library and shows a banner once that
 * finishes. setSavedFragment swaps in the saved-images grid when the app's folder under the public
 * Downloads directory can be listed. Back presses show the quit dialog while the tagged menu
 * fragment is visible, and otherwise pass the fragment manager to Utils.setMenuFragment.
 */
package com.galvivik.tshirt.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvivik.lib.AdsSelector;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.tshirt.print.fragments.MenuFragment;
import com.galvivik.tshirt.print.fragments.SavedImagesGridFragment;
import com.galvivik.tshirt.print.utils.Utils;

import java.io.File;

/**
 * Shows the general menu to navigate to the different functionalities of the app
 */
public class MenuActivity extends FragmentActivity {

    public static final String MENU_FRAGMENT = "MenuFragment";
    public static final String IS_FROM_SAVED = "IS_FROM_SAVED";
    public static final int ACTIVITY_SELECT_PRODUCT = 12;

    /**
     * Starts the initialization of the main layout.
     *
     * @param savedInstanceState the last saved instance state of the Activity, or null if this is a freshly created
     *                           Activity
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Skipped on recreation because the fragment manager restores the earlier MenuFragment;
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment menuFragment = new MenuFragment();
            // The tag is how onBackPressed later finds this fragment.
            transaction.add(R.id.content_frame, menuFragment, MENU_FRAGMENT);
            transaction.addToBackStack(MENU_FRAGMENT);
            transaction.commit();
        }
        Utils.toUpperCase(findViewById(R.id.txtAppName));
        // The banner is requested only inside the completion callback, so it is never shown before
        // initialization finishes. "PREF_REMOVE_ADS" is the preference key handed to the ads
        // library.
        AdsSelector.getInstance().initAdmob(this, "PREF_REMOVE_ADS", getResources().getString(R.string.admob_banner_id), new AdsSelector.OnInitCompleteListener() {
            @Override
            public void onInitCompleteListener() {
                AdsSelector.getInstance().showBanner(MenuActivity.this);
            }
        });
    }

    /**
     * Sets the main fragment of the activity to be the SavedImagesGridFragment
     */
    public void setSavedFragment() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + getString(R.string.app_name);
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, for example when the
        // folder was never created. An existing but empty folder gives an empty array and still
        // opens the grid.
        if (files == null) {
            Toast.makeText(MenuActivity.this, "no saves", Toast.LENGTH_LONG).show();
        } else {
            Fragment savedFragment = new SavedImagesGridFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, savedFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MENU_FRAGMENT);
        // Quit is offered only when the menu fragment is both found and visible; a replaced or
        // hidden one falls to the else branch.
        if (fragment != null && fragment.isVisible())
            GalvivikLib.showQuitApps(this);
        else
            Utils.setMenuFragment(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Written on every resume, not just at launch, so it holds the last time the menu came to
        // the foreground.
        sharedPreferences.edit().putLong("PREF_TIME_LAST_LAUNCH", System.currentTimeMillis()).apply();
        GalvivikLib.tryToShowRate(this, getString(R.string.app_name), R.drawable.ic_launcher);
        AdsSelector.getInstance().resumeBanner(this);
    }

    @Override
    protected void onDestroy() {
        // The banner is torn down before super.onDestroy runs.
        AdsSelector.getInstance().destroyBanner(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches request code 1953 whatever the resultCode is, and opens SelectProductActivity
        // with isStarting set to true.
        if (requestCode == 1953) {
            Intent returningIntent = new Intent(this, SelectProductActivity.class);
            returningIntent.putExtra("isStarting", true);
            startActivity(returningIntent);
        }
    }
}
