/*
 * Initializes the shared library at process start with a tracking id and a font asset name, then
 * forces AsyncTask's class to load and ignores any failure.
 */
package com.galvivik.tshirt.print;

import android.app.Application;

import com.galvivik.lib.GalvivikLib;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GalvivikLib.initializeGalvivikLib(this, getString(R.string.ga_trackingId), "game.ttf");
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
    }
}
