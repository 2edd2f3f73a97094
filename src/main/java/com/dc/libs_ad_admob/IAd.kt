package com.dc.libs_ad_admob

/** One mediation network: gets the privacy flags and the host's lifecycle. */
interface IAd {
    fun onResume()
    fun onPause()
    fun setHasUserConsent(hasUserConsent: Boolean)
    fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean)
}
