// Stand-in for the Google Mobile Ads SDK (not served here): no ad ever loads.
package com.google.android.gms.ads.initialization;

/**
 * State of the SDK after initialisation.
 */
public class InitializationStatus {
}
