// Stand-in for the Google consent SDK (not served here): offline the user's location is unknown.
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent state of the user, one per process.
 */
public class ConsentInformation {
    private static ConsentInformation instance;
    private final List<String> testDevices = new ArrayList<>();

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    /**
     * No location lookup is made here, so the location counts as unknown and this is true.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
