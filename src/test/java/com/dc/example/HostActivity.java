/*
 * Chains the libraries through callbacks rather than in sequence. onCreate sets up AgreementSdk
 * and shows its home page, and only onAgree leads on to the video ad. The load callback of that ad
 * hops to the UI thread to show it. Its close callback destroys the ref and only then starts
 * AdMob. Until that moment the adMob field is null, so the lifecycle overrides forward nothing
 * before the second ad exists. The print helper is shared with ExampleRunner so both sides log
 * under one prefix.
 */
package com.dc.example;

import android.app.Activity;
import android.os.Bundle;

import com.dc.angry.lib_ad_dc.core.DcAdService;
import com.dc.libs_ad_admob.AdMobManager;
import com.dc.plugin_protocol.AgreementSdk;
import com.dc.plugin_protocol.action.IPrivacyListener;

import java.util.Set;

/**
 * The example's host: what a game does with the three libraries. It asks for the agreement, then
 * shows one self-run video ad and, once that is closed, one AdMob rewarded ad, printing every
 * result. The video url prefix is the setting dc.video.url.
 */
public class HostActivity extends Activity {
    /**
     * Placement name handed to DcAdService.create; the runner's server answers any path under
     * /videos/.
     */
    static final String VIDEO_PLACEMENT = "example/intro.mp4";
    static final String ADMOB_UNIT = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Set only in showAdMobAd, after the video ad closes; null before that.
     */
    private AdMobManager adMob;

    static void print(String line) {
        System.out.println("[host] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fifth argument is the hide-reject flag, so false keeps the reject button visible.
        AgreementSdk.init(getApplication(), "en", android.R.drawable.sym_def_app_icon, false, false);
        AgreementSdk.getInstance().showHomePage(this, new IPrivacyListener() {
            @Override
            public void onAgree() {
                print("agreement: agreed");
                showVideoAd();
            }

            @Override
            public void onReject() {
                // Rejection ends the flow: no ad is created or shown.
                print("agreement: rejected");
            }
        });
    }

    private void showVideoAd() {
        // Fallback when the property is unset; the runner always sets it to its own port.
        String url = System.getProperty("dc.video.url", "http://127.0.0.1:8080/videos");
        DcAdService.init(new String[]{url}, "Example Game", "A puzzle a day", "Tap to install");
        DcAdService dcAd = DcAdService.getInstance();
        // Hands this activity to the service before any ref is created or loaded.
        dcAd.onCreate(this);
        String ref = dcAd.create(VIDEO_PLACEMENT);
        // Timeout 10 is passed straight to the library. The callback may come off the main thread,
        // so showing is moved onto the UI thread.
        dcAd.load(ref, 10, result -> runOnUiThread(() -> {
            print("video ad load: success=" + result.isFlag() + " code=" + result.getCode() + " reason=" + result.getReason());
            print("video ad ready: " + dcAd.getStatus(ref));
            dcAd.show(ref, finished -> {
                print("video ad closed: watched to the end=" + finished);
                // The video ref is released before AdMob starts, so only one ad is ever being
                // shown by this host at a time.
                dcAd.destroy(ref);
                showAdMobAd();
            });
        }));
    }

    private void showAdMobAd() {
        // The set names the mediation plugins the manager builds when it starts; per the tests,
        // unnamed ones are never touched.
        adMob = AdMobManager.Companion.getInstance(this, Set.of("applovin", "facebook", "ironsource", "unity", "vungle", "tapjoy"));
        // Lifting both GDPR and CCPA makes requests carry neither the npa nor the rdp extra, and
        // gives consent true to AppLovin and IronSource.
        adMob.setGDPRStatus(false);
        adMob.setCCPAStatus(false);
        String ref = adMob.create(ADMOB_UNIT);
        adMob.load(ref, 10, (success, code, reason, className, responseId) -> {
            print("admob load: success=" + success + " code=" + code + " reason=" + reason + " class=" + className + " responseId=" + responseId);
            print("admob status: " + adMob.getStatus(ref));
            // show is called from the load callback without checking success, so a failed load
            // still reaches show.
            adMob.show(ref, earned -> print("admob closed: reward earned=" + earned));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls can arrive before the AdMob ad flow starts; forwarding waits until the
        // manager exists.
        if (adMob != null) {
            adMob.onResume();
            print("resumed: forwarded to AdMob");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adMob != null) {
            adMob.onPause();
            print("paused: forwarded to AdMob");
        }
    }
}
