// Stand-in for the Google Mobile Ads SDK (an ad service, not served here). load logs each request
// under "RewardedAd" and answers through the main thread's queue: loaded for a well-formed ad unit
// id, INVALID_REQUEST otherwise. show reports shown at once, then the reward and the dismissal
// through the queue, as a user who watches and closes the ad; an ad shows only once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

public class RewardedAd {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        Log.i("RewardedAd", "load " + adUnitId + " extras=" + (extras == null ? "[]" : new TreeSet<>(extras.keySet()))
                + " childDirected=" + MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
            RewardedAd ad = new RewardedAd(new ResponseInfo(AdMobAdapter.class.getName(), UUID.randomUUID().toString()));
            main.post(() -> callback.onAdLoaded(ad));
        } else {
            main.post(() -> callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST)));
        }
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            // 1: this ad has already been shown
            callback.onAdFailedToShowFullScreenContent(new AdError(1));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUserEarnedReward(new RewardItem() {
            });
            callback.onAdDismissedFullScreenContent();
        });
    }
}
