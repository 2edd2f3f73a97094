package com.dc.libs_ad_admob.Ads

import com.dc.libs_ad_admob.IAd
import com.facebook.ads.AdSettings

/** Meta Audience Network: no consent means limited data use; age restriction means mixed audience. */
class FacebookAd : IAd {
    override fun onResume() {}

    override fun onPause() {}

    override fun setHasUserConsent(hasUserConsent: Boolean) {
        AdSettings.setDataProcessingOptions(if (hasUserConsent) arrayOf() else arrayOf("LDU"))
    }

    override fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        AdSettings.setMixedAudience(isAgeRestrictedUser)
    }
}
