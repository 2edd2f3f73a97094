/*
 * Passes the host's consent and age flags to Tapjoy's privacy policy object; the resume and pause
 * calls do nothing.
 */
package com.dc.libs_ad_admob.Ads

import com.dc.libs_ad_admob.IAd
import com.tapjoy.Tapjoy

/** Tapjoy takes consent as "1" or "0" through its privacy policy object. */
class TapjoyAd : IAd {
    override fun onResume() {}

    override fun onPause() {}

    override fun setHasUserConsent(hasUserConsent: Boolean) {
        Tapjoy.getPrivacyPolicy().setUserConsent(if (hasUserConsent) "1" else "0")
    }

    override fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        // Age restriction is passed as Tapjoy's below-consent-age flag, as a plain boolean.
        Tapjoy.getPrivacyPolicy().setBelowConsentAge(isAgeRestrictedUser)
    }
}
