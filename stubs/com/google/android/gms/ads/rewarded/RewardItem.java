// Stand-in for the Google Mobile Ads SDK (an ad service, not served here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
