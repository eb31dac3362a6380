// Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK (not served here).
package com.google.ads.mediation.admob;

/**
 * Names the AdMob network when adding request extras (AdRequest.Builder.addNetworkExtrasBundle).
 */
public class AdMobAdapter {
}
