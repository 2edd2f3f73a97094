package com.dc.libs_ad_admob.Ads

import android.app.Activity
import com.dc.libs_ad_admob.IAd
import com.ironsource.mediationsdk.IronSource

/** ironSource is the one network here that follows the host's resume and pause. */
class IronSourceAd(private val activity: Activity) : IAd {
    override fun onResume() {
        IronSource.onResume(activity)
    }

    override fun onPause() {
        IronSource.onPause(activity)
    }

    override fun setHasUserConsent(hasUserConsent: Boolean) {
        IronSource.setConsent(hasUserConsent)
    }

    override fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        IronSource.setMetaData("is_child_directed", isAgeRestrictedUser.toString())
    }
}
