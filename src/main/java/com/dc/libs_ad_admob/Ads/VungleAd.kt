/*
 * Forwards consent to Vungle as its GDPR status and age restriction as its COPPA status. The
 * host's resume and pause are ignored.
 */
package com.dc.libs_ad_admob.Ads

import com.dc.libs_ad_admob.IAd
import com.vungle.ads.VunglePrivacySettings

class VungleAd : IAd {
    override fun onResume() {}

    override fun onPause() {}

    override fun setHasUserConsent(hasUserConsent: Boolean) {
        VunglePrivacySettings.setGDPRStatus(hasUserConsent, "1.0.0")
    }

    override fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        VunglePrivacySettings.setCOPPAStatus(isAgeRestrictedUser)
    }
}
