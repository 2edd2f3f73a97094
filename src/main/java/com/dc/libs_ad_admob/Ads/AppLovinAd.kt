package com.dc.libs_ad_admob.Ads

import android.app.Activity
import com.applovin.sdk.AppLovinPrivacySettings
import com.dc.libs_ad_admob.IAd

/** AppLovin takes the flags through its privacy settings and no lifecycle calls. */
class AppLovinAd(private val activity: Activity) : IAd {
    override fun onResume() {}

    override fun onPause() {}

    override fun setHasUserConsent(hasUserConsent: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, activity)
    }

    override fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, activity)
    }
}
