/*
 * Wraps one AdMob rewarded ad for a single placement. loadAd requests the ad on the UI thread and
 * races it against a timer task, and the callback gets an AdError describing the outcome. show
 * attaches full-screen callbacks to the held ad, displays it, and on dismissal reports whether the
 * reward listener fired. The held ad is the shared state: a successful load sets it, and a
 * timeout, a load failure, a dismissal or destroy clear it. Call show after a successful load;
 * destroy blocks any later load or show.
 */
package com.dc.libs_ad_admob

import android.app.Activity
import com.dc.libs_ad_admob.utils.Action0
import com.dc.libs_ad_admob.utils.Action1
import com.dc.libs_ad_admob.utils.ITimer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The timer schedules the load timeout, and logAction receives every diagnostic message.
 */
class AdMobReward(private val activity: Activity, private val placeId: String, private val timer: ITimer, private val logAction: Action1<String>) {

    /**
     * Never reset once set, so after destroy every load reports PLUGIN_ERROR and every show
     * reports false.
     */
    private var isDestroyed = false
    /**
     * Non-null only from a successful load until a timeout, load failure, dismissal or destroy.
     */
    private var mRewardedAd: RewardedAd? = null

    /**
     * 检查激励广告是否已加载。
     * mRewardedAd：存在则表示已加载
     * isDestroyed：false 表示未销毁
     */
    fun isLoaded(): Boolean {
        logAction.call("isLoaded: 获取激励广告对象是否已加载, mRewardedAd = $mRewardedAd, isDestroyed = $isDestroyed")
        return mRewardedAd != null && !isDestroyed
    }

    /**
     * 加载激励广告对象。
     * 广告加载超时通过调用【AdError.TIMEOUT】回调出去
     * 广告加载失败通过调用【AdError】回调出去
     * 广告加载成功通过调用【AdError.SUCCESS】回调出去
     */
    fun loadAd(adRequest: AdRequest, timeout: Int, callback: Action1<AdError>) {
        logAction.call("loadAd: 开始加载激励广告对象")

        if (isDestroyed) {
            callback.call(AdError.PLUGIN_ERROR)
            return
        }

        // 设置超时回调
        var isTimeOut = false
        val timeOutTask = object : TimerTask() {
            override fun run() {
                isTimeOut = true  // 标记已超时
                mRewardedAd = null
                callback.call(AdError.TIMEOUT)    // 回调超时
                logAction.call("loadAd: 激励广告加载超时")
            }
        }
        // The timeout is given in seconds, so 10 schedules the task at 10000 ms; multiplying by a
        // Long keeps the product in Long.
        timer.schedule(timeOutTask, timeout * 1000L)

        val loadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                logAction.call("onAdFailedToLoad: 激励广告加载失败 errorCode = ${adError.code}, isTimeOut = $isTimeOut")
                // The timeout has already been reported and the ad cleared, so this late failure
                // is dropped.
                if (isTimeOut) return

                logAction.call("onAdFailedToLoad: 取消超时任务")
                timeOutTask.cancel()
                mRewardedAd = null
                // callback onAdFailedToLoad，把所有的error都细分出来
                when (adError.code) {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> callback.call(AdError.INTERNAL_ERROR)
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> callback.call(AdError.INVALID_REQUEST)
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> callback.call(AdError.NETWORK_ERROR)
                    AdRequest.ERROR_CODE_NO_FILL -> callback.call(AdError.NO_FILL)
                    else -> callback.call(AdError.UNKNOWN)
                }
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                logAction.call("onAdLoaded: 激励广告加载成功, name = ${rewardedAd.responseInfo.mediationAdapterClassName}, id = ${rewardedAd.responseInfo.responseId}, isTimeOut = $isTimeOut")
                if (isTimeOut) return

                logAction.call("onAdLoaded: 取消超时任务")
                timeOutTask.cancel()  // 取消超时，避免后续回调
                mRewardedAd = rewardedAd
                // SUCCESS is returned with the mediation adapter class name and response id
                // chained onto it.
                callback.call(AdError.SUCCESS
                    .setClassName(rewardedAd.responseInfo.mediationAdapterClassName)
                    .setResponseId(rewardedAd.responseInfo.responseId)
                )
            }
        }
        // Only the request is started here; the result arrives later through loadCallback or the
        // timer task.
        activity.runOnUiThread { RewardedAd.load(activity, placeId, adRequest, loadCallback) }
    }

    /**
     * 展示加载好的激励广告对象。
     * 广告展示失败通过call【false】回调出去
     * 广告关闭时通过call【是否获得奖励】回调出去
     * onOpenAction：广告被成功展示时回调
     */
    fun show(activity: Activity, onOpenAction: Action0, callback: Action1<Boolean>) {
        logAction.call("show: 开始展示激励广告对象")

        if (isDestroyed) {
            callback.call(false)
            return
        }

        // The reward listener writes this flag and the dismissal callback later reads it, so it is
        // kept outside both callbacks.
        val hasUserEarnedReward = AtomicBoolean()
        // The callbacks are attached before the show call below so that open, failure and
        // dismissal events reach them; with no ad, nothing is attached.
        mRewardedAd?.run {
            this.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    logAction.call("onAdShowedFullScreenContent: 打开激励广告")
                    onOpenAction.call()
                }

                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                    logAction.call("onAdFailedToShowFullScreenContent: 激励广告播放失败 errorCode = ${adError.code}")
                    // 0 内部错误，1 广告已展示过，2 广告未加载，3 应用不在前台
                    when (adError.code) {
                        0 -> logAction.call("onAdFailedToShowFullScreenContent: 内部出现问题")
                        1 -> logAction.call("onAdFailedToShowFullScreenContent: 激励广告已展示。RewardedAd 对象是一次性对象，且仅可展示一次。将新的 RewardedAd 实例化并进行加载，即可展示新的广告")
                        2 -> logAction.call("onAdFailedToShowFullScreenContent: 广告尚未成功加载")
                        3 -> logAction.call("onAdFailedToShowFullScreenContent: 应用未在前台运行时，广告无法展示")
                        else -> logAction.call("onAdFailedToShowFullScreenContent: 未知错误")
                    }
                    callback.call(false)
                }

                override fun onAdDismissedFullScreenContent() {
                    logAction.call("onAdDismissedFullScreenContent: 关闭激励广告")
                    // Reports true only if the reward listener ran before the ad was closed.
                    callback.call(hasUserEarnedReward.get())  // true.完成激励逻辑
                    // Clearing the ad makes isLoaded return false, so a new loadAd is needed
                    // before the next show.
                    mRewardedAd = null
                }
            }
        }

        mRewardedAd?.run {
            activity.runOnUiThread {
                this.show(activity) { _: RewardItem ->
                    logAction.call("show: 用户获得激励广告的激励")
                    hasUserEarnedReward.set(true)
                }
            }
        } ?: run {
            logAction.call("show: The rewarded ad wasn't ready yet.")
            callback.call(false)
        }
    }

    /**
     * 销毁激励广告对象
     */
    fun destroy() {
        logAction.call("destroy: 销毁激励广告对象")
        isDestroyed = true
        // Dropping the ad reference also makes isLoaded return false.
        mRewardedAd = null
    }
}
