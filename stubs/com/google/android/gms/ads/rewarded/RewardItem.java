// Stand-in for the Google Mobile Ads SDK (not served here): no ad ever loads.
package com.google.android.gms.ads.rewarded;

/**
 * The reward a user earned from a rewarded ad.
 */
public interface RewardItem {
}
