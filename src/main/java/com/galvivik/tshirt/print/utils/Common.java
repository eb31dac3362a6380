package com.galvivik.tshirt.print.utils;

import android.app.Activity;
import android.content.Intent;

import com.galvivik.tshirt.print.R;

/**
 * Actions shared by several screens.
 */
public class Common {

    /**
     * Opens a chooser to share the app's name and its store link as plain text.
     */
    public static void share(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\nhttps://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, appName));
    }
}
