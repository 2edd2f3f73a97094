/*
 * Sends each privacy flag to Unity Ads as one metadata entry. Consent goes under the gdpr key and
 * age restriction under the non-behavioral key. Resume and pause do nothing.
 */
package com.dc.libs_ad_admob.Ads

import android.app.Activity
import com.dc.libs_ad_admob.IAd
import com.unity3d.ads.metadata.MetaData

/** Unity Ads takes the flags as metadata. */
class UnityAd(private val activity: Activity) : IAd {
    override fun onResume() {}

    override fun onPause() {}

    override fun setHasUserConsent(hasUserConsent: Boolean) {
        commit("gdpr.consent", hasUserConsent)
    }

    override fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        commit("user.nonbehavioral", isAgeRestrictedUser)
    }

    /**
     * Builds a new MetaData for each flag and commits it before returning, so every flag is sent
     * on its own.
     */
    private fun commit(key: String, value: Boolean) {
        val metaData = MetaData(activity)
        metaData.set(key, value)
        metaData.commit()
    }
}
