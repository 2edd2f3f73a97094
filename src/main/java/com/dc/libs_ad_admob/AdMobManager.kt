/*
 * Manages rewarded ads through Google Mobile Ads, with each ad identified by a string ref that
 * create hands out. create stores an AdMobReward in a shared map under a new ref. load sends it a
 * request carrying the privacy extras and reports the result to the caller once. getStatus and
 * show check that the ad is loaded and that no other ad is on screen, and show destroys the ref
 * when playback ends. GDPR, CCPA and age-restriction settings are kept in SPUtils and passed to
 * AdMob and to the mediation plugins that were selected.
 */
package com.dc.libs_ad_admob

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.dc.libs_ad_admob.Ads.AppLovinAd
import com.dc.libs_ad_admob.Ads.FacebookAd
import com.dc.libs_ad_admob.Ads.IronSourceAd
import com.dc.libs_ad_admob.Ads.TapjoyAd
import com.dc.libs_ad_admob.Ads.UnityAd
import com.dc.libs_ad_admob.Ads.VungleAd
import com.dc.libs_ad_admob.utils.Action1
import com.dc.libs_ad_admob.utils.Action5
import com.dc.libs_ad_admob.utils.Func0
import com.dc.libs_ad_admob.utils.SPUtils
import com.dc.libs_ad_admob.utils.Singleton2
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

/**
 * The constructor is private, so instances come from the companion, which hands this constructor
 * to Singleton2. subPlugins holds the plugin keys to build, such as "unity".
 */
class AdMobManager private constructor(private val activity: Activity, subPlugins: Set<String>) {

    companion object : Singleton2<AdMobManager, Activity, Set<String>>(::AdMobManager) {

        private const val TAG = "AdMobManagerTAG"

        /**
         * This map lives in the companion, so every instance shares it. Only destroy removes an
         * entry, so a ref that is never shown or destroyed stays here.
         */
        private val rewardedAds = mutableMapOf<String, AdMobReward>()

    }

    //region param

    private val GDPR_STATUS_KEY = "GDPR_STATUS_KEY"
    private val CCPA_STATUS_KEY = "CCPA_STATUS_KEY"
    private val IS_AGE_RESTRICTED_USER_KEY = "IS_AGE_RESTRICTED_USER_KEY"

    /**
     * Both flags default to true, so on a first run the user counts as not consenting and requests
     * go out as non-personalized and restricted.
     */
    private var GDPRStatus: Boolean = SPUtils.getInstance().getBoolean(GDPR_STATUS_KEY, true)//是否遵循GDPR法案
    private var CCPAStatus: Boolean = SPUtils.getInstance().getBoolean(CCPA_STATUS_KEY, true)//是否遵循CCPA法案

    private val adTimer: AdTimer = AdTimer()

    /**
     * Holds only the plugins whose key is in subPlugins. Unknown names are ignored, and an empty
     * set leaves the list empty, so every forwarding loop does nothing.
     */
    private val plugins: List<IAd>

    /**
     * Grows by one on each successful create, so two refs made in the same millisecond still
     * differ.
     */
    private var currentId = 0

    /**
     * Holds the ref of the ad now on screen, or null. While it is set, getStatus and show turn
     * down every ref, and destroy leaves that ref alone.
     */
    private var showRef: String? = null

    //endregion

    //region init

    init {
        // The factories are lambdas, so only the networks picked by the filter below are ever
        // constructed.
        val allPlugins: Map<String, Func0<IAd>> = mapOf(
            "applovin" to Func0 { AppLovinAd(activity) },
            "facebook" to Func0 { FacebookAd() },
            "ironsource" to Func0 { IronSourceAd(activity) },
            "unity" to Func0 { UnityAd(activity) },
            "vungle" to Func0 { VungleAd() },
            "tapjoy" to Func0<IAd> { TapjoyAd() }
        )
        plugins = allPlugins.filter {
            subPlugins.contains(it.key)
        }.map {
            it.value.call()
        }.toList()
        // This has to run after plugins is assigned, because setHasUserConsent and
        // setIsAgeRestrictedUser loop over plugins. logEnable is still false at this point, so
        // their logs never print here.
        MobileAds.initialize(activity)
        // Consent is given only when neither flag is set. For example, GDPR=false with CCPA=true
        // gives !(false||true) = false.
        setHasUserConsent(!(GDPRStatus || CCPAStatus))
        setIsAgeRestrictedUser(SPUtils.getInstance().getBoolean(IS_AGE_RESTRICTED_USER_KEY, true))
    }

    //endregion

    //region public

    fun onResume() {
        plugins.forEach {
            it.onResume()
        }
    }

    fun onPause() {
        plugins.forEach {
            it.onPause()
        }
    }

    private fun setHasUserConsent(hasUserConsent: Boolean) {
        if (logEnable) Log.i(TAG, "setHasUserConsent: 设置用户是否同意启用个性化广告 hasUserConsent = $hasUserConsent")
        plugins.forEach {
            it.setHasUserConsent(hasUserConsent)
        }
    }

    /**
     * Updates memory, tells the plugins the new consent value, then saves the flag. The npa extra
     * is read from GDPRStatus at load time, so only later loads pick up the change.
     */
    fun setGDPRStatus(status: Boolean) {
        if (logEnable) Log.i(TAG, "setGDPRStatus: 设置是否遵循GDPR法案 status = $status")
        GDPRStatus = status
        setHasUserConsent(!(GDPRStatus || CCPAStatus))
        SPUtils.getInstance().put(GDPR_STATUS_KEY, GDPRStatus)
    }

    /**
     * Same order as setGDPRStatus. The flag controls the rdp extra on later loads.
     */
    fun setCCPAStatus(status: Boolean) {
        if (logEnable) Log.i(TAG, "setCCPAStatus: 设置是否遵循CCPA法案 status = $status")
        CCPAStatus = status
        setHasUserConsent(!(GDPRStatus || CCPAStatus))
        SPUtils.getInstance().put(CCPA_STATUS_KEY, CCPAStatus)
    }

    /**
     * Starts from the current request configuration via toBuilder, so only the child-directed tag
     * changes.
     */
    fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        if (logEnable) Log.i(TAG, "setIsAgeRestrictedUser: 设置用户是否属于年龄限制类别 isAgeRestrictedUser = $isAgeRestrictedUser")
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(
                    if (isAgeRestrictedUser) {
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    } else {
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                    }
                ).build()
        )
        SPUtils.getInstance().put(IS_AGE_RESTRICTED_USER_KEY, isAgeRestrictedUser)
        plugins.forEach {
            it.setIsAgeRestrictedUser(isAgeRestrictedUser)
        }
    }

    /**
     * Returns null for an empty placeId. Otherwise the ref is the pre-increment counter, the
     * manager's hashCode and the current millis, so the fourth call starts with "3-".
     */
    fun create(placeId: String): String? {
        return if (TextUtils.isEmpty(placeId)) {
            if (logEnable) Log.i(TAG, "create: 创建一个广告对象，placeId = $placeId，创建失败")
            null
        } else {
            val ref = "${currentId++}-${hashCode()}-${System.currentTimeMillis()}"
            val addAd = AdMobReward(activity, placeId, adTimer) {
                if (logEnable) Log.i(TAG, "ref = $ref: $it")
            }
            rewardedAds[ref] = addAd
            if (logEnable) Log.i(TAG, "ref = $ref: 创建一个广告对象，placeId = $placeId")
            ref
        }
    }

    /**
     * The checks run in a fixed order: empty ref, then a timeout of zero or less, then an unknown
     * ref. Each failure calls the raw callback once and returns before any request is built.
     */
    fun load(ref: String, timeout: Int, callback: Action5<Boolean/*success*/, Int/*code*/, String/*reason*/, String?/*className*/, String?/*responseId*/>) {
        if (TextUtils.isEmpty(ref)) {
            if (logEnable) Log.i(TAG, "ref = $ref: 加载一个广告对象，加载失败，错误码: ${AdError.REF_PARAM_ERROR.code()}，原因: ${AdError.REF_PARAM_ERROR.reason()}")
            callback.call(false, AdError.REF_PARAM_ERROR.code(), AdError.REF_PARAM_ERROR.reason(), null, null)
            return
        }
        if (timeout <= 0) {
            if (logEnable) Log.i(TAG, "ref = $ref: 加载一个广告对象，timeout = $timeout，加载失败，错误码: ${AdError.TIMEOUT_PARAM_ERROR.code()}，原因: ${AdError.TIMEOUT_PARAM_ERROR.reason()}")
            callback.call(false, AdError.TIMEOUT_PARAM_ERROR.code(), AdError.TIMEOUT_PARAM_ERROR.reason(), null, null)
            return
        }
        if (logEnable) Log.i(TAG, "ref = $ref: 加载一个广告对象，timeout = $timeout")
        // Wraps the callback so that only the first result from loadAd reaches the caller.
        val onceCallback = OnceCallback5(callback)
        val adAd = rewardedAds[ref]
        if (adAd == null) {
            if (logEnable) Log.i(TAG, "ref = $ref: 加载一个广告对象，加载失败，错误码: ${AdError.PLUGIN_ERROR.code()}，原因: ${AdError.PLUGIN_ERROR.reason()}")
            callback.call(false, AdError.PLUGIN_ERROR.code(), AdError.PLUGIN_ERROR.reason(), null, null)
            return
        }
        // Network extras for AdMob: npa=1 asks for non-personalized ads when GDPR applies, and
        // rdp=1 asks for restricted data processing when CCPA applies.
        val request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply {
            if (GDPRStatus) putString("npa", "1")
            if (CCPAStatus) putString("rdp", "1")
        }).build()
        adAd.loadAd(request, timeout) {
            if (it == AdError.SUCCESS) {
                if (logEnable) Log.i(TAG, "ref = $ref: 激励广告加载成功, onceCallback.call(true)，错误码: ${it.code()}，原因: ${it.reason()}，类名：${it.className()}，响应ID：${it.responseId()}")
                // A ref destroyed while its load was pending is not put back.
                if (ref in rewardedAds) rewardedAds[ref] = adAd
                // On success the caller gets className and responseId. On failure both are passed
                // as null.
                onceCallback.call(true, it.code(), it.reason(), it.className(), it.responseId())
            } else {
                if (logEnable) Log.i(TAG, "ref = $ref: 激励广告加载失败, onceCallback.call(false)，错误码: ${it.code()}，原因: ${it.reason()}")
                onceCallback.call(false, it.code(), it.reason(), null, null)
            }
        }
    }

    /**
     * Returns READY only when no ad is showing, the ref exists and its ad is loaded. An ad showing
     * under a different ref still makes this INVALID.
     */
    fun getStatus(ref: String): AdStatus {
        if (logEnable) Log.i(TAG, "ref = $ref: getStatus: 获取广告对象状态")
        return if (!TextUtils.isEmpty(showRef)) {
            if (logEnable) Log.i(TAG, "ref = $ref: getStatus: 当前还有正在播放的激励广告 showRef = $showRef")
            AdStatus.INVALID
        } else {
            rewardedAds[ref].run {
                if (this == null) {
                    if (logEnable) Log.i(TAG, "ref = $ref: getStatus: AdStatus.INVALID")
                    AdStatus.INVALID
                } else {
                    if (isLoaded()) {
                        if (logEnable) Log.i(TAG, "ref = $ref: getStatus: AdStatus.READY")
                        AdStatus.READY
                    } else {
                        if (logEnable) Log.i(TAG, "ref = $ref: getStatus: AdStatus.INVALID")
                        AdStatus.INVALID
                    }
                }
            }
        }
    }

    /**
     * Reports false right away for an empty ref or while another ad is playing.
     */
    fun show(ref: String, callback: Action1<Boolean/*hasUserEarnedReward*/>) {
        if (TextUtils.isEmpty(ref)) {
            callback.call(false)
            return
        }
        if (!TextUtils.isEmpty(showRef)) {
            if (logEnable) Log.i(TAG, "ref = $ref: 激励广告展示失败，如果当前正在播放其他激励广告, showRef = $showRef")
            callback.call(false)
            return
        }
        val onceCallback = OnceCallback1(callback)
        rewardedAds[ref].run {
            if (this == null || !isLoaded()) {
                if (logEnable) Log.i(TAG, "ref = $ref: 激励广告展示失败，激励广告对象为空，或者未准备完成")
                onceCallback.call(false)
            } else {
                // The first lambda marks this ref as showing. The second clears showRef before
                // calling destroy, because destroy skips the ref held in showRef. Reversing the
                // two steps would leave the ad in the map.
                show(activity, {
                    showRef = ref
                }, {
                    if (logEnable) Log.i(TAG, "ref = $ref: 激励广告播放结束, hasUserEarnedReward = $it")
                    showRef = null
                    destroy(ref)
                    onceCallback.call(it)
                })
            }
        }
    }

    /**
     * Does nothing for an empty ref or for the ref that is showing. An unknown ref is harmless,
     * since both ?.destroy and remove do nothing when the ref is missing.
     */
    fun destroy(ref: String) {
        if (logEnable) Log.i(TAG, "ref = $ref: destroy: 销毁广告对象 ref = $ref")
        if (TextUtils.isEmpty(ref)) {
            return
        }
        if (ref == showRef) {
            return
        }
        rewardedAds[ref]?.destroy()
        rewardedAds.remove(ref)
        if (logEnable) Log.i(TAG, "ref = $ref: destroy: 成功销毁广告对象 ref = $ref")
    }

    /**
     * Every Log call in this class is guarded by this flag, and it is per instance.
     */
    private var logEnable: Boolean = false

    fun setLogEnable(logEnable: Boolean) {
        this.logEnable = logEnable
        if (logEnable) Log.i(TAG, "setLogEnable: 设置打印AdMob调试日志")
    }

    //endregion

    //region utilities

    class OnceCallback1<T>(private val realAction: Action1<T>) : Action1<T> {

        /**
         * Flips on the first call. Every later call is dropped without notice.
         */
        private var isFirst = true

        override fun call(t: T) {
            if (isFirst) {
                isFirst = false
                realAction.call(t)
            }
        }

    }

    /**
     * Five-argument version of OnceCallback1, used so that only the first load result is
     * forwarded.
     */
    class OnceCallback5<T0, T1, T2, T3, T4>(private val realAction: Action5<T0, T1, T2, T3, T4>) : Action5<T0, T1, T2, T3, T4> {

        private var isFirst = true

        override fun call(value0: T0, value1: T1, value2: T2, value3: T3, value4: T4) {
            if (isFirst) {
                isFirst = false
                realAction.call(value0, value1, value2, value3, value4)
            }
        }

    }

    //endregion

}
