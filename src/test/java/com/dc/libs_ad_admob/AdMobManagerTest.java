/*
 * Checks AdMobManager under Robolectric against the ad SDK classes, whose public static fields
 * record what the manager handed them. Each test gets a fresh manager through start, which clears
 * the shared instance so getInstance builds it again. Privacy flags the manager stored earlier
 * survive that rebuild, which the first test uses to model an app restart. The load helper drains
 * the main looper so callbacks have landed before asserting. lastRequest reads the request
 * description logged under "RewardedAd".
 */
package com.dc.libs_ad_admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.dc.libs_ad_admob.utils.Singleton2;
import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdMobManagerTest {
    private static final String AD_UNIT = "ca-app-pub-3940256099942544/5224354917";

    private Activity activity;

    /**
     * Clears every recorded SDK value so a test sees null for anything the manager never set; the
     * first test calls this again before a second start.
     */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLovinPrivacySettings.hasUserConsent = null;
        AppLovinPrivacySettings.isAgeRestrictedUser = null;
        AdSettings.mixedAudience = null;
        IronSource.consent = null;
        IronSource.resumed = null;
    }

    /** A new start of the app: the manager is built again, the stored flags stay. */
    private AdMobManager start(String... plugins) throws Exception {
        // Singleton2 keeps the built manager in a field named instance. Nulling it on the
        // Companion forces the next getInstance to redo construction, plugin setup and MobileAds
        // initialisation.
        Field instance = Singleton2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(AdMobManager.Companion, null);
        return AdMobManager.Companion.getInstance(activity, Set.of(plugins));
    }

    /** Loads ref and returns [success, code, reason, className, responseId]. */
    private static List<Object> load(AdMobManager manager, String ref, int timeout) {
        // Synchronised because the callback may run on a thread other than the test's.
        List<Object> result = Collections.synchronizedList(new ArrayList<>());
        manager.load(ref, timeout, (success, code, reason, className, responseId) ->
                result.addAll(List.of(success, code, reason, String.valueOf(className), String.valueOf(responseId))));
        // Runs only tasks already due; a load that waits on the clock, such as a timeout, has not
        // reported yet when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static String lastRequest() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RewardedAd");
        // The newest "RewardedAd" entry describes the most recent request; this throws if no
        // request was logged.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startBuildsTheNamedPluginsAndPrivacyFlagsReachThemAndOutliveTheManager() throws Exception {
        AdMobManager manager = start("applovin", "ironsource");
        // Exactly one initialisation entry, so one start initialises MobileAds once.
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
        // Defaults before any setter: both laws apply and the user is age restricted, so consent
        // is false and age restriction true.
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent);
        assertEquals(false, IronSource.consent);
        assertEquals(true, AppLovinPrivacySettings.isAgeRestrictedUser);
        // facebook was not named in the set, so its setting is never written.
        assertNull("facebook was not asked for", AdSettings.mixedAudience);

        manager.setGDPRStatus(false);
        // Consent needs both laws lifted: after GDPR alone, IronSource consent stays false until
        // CCPA is lifted too.
        assertEquals("CCPA still applies", false, IronSource.consent);
        manager.setCCPAStatus(false);
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent);
        assertEquals(true, IronSource.consent);
        manager.setIsAgeRestrictedUser(false);
        assertEquals(false, AppLovinPrivacySettings.isAgeRestrictedUser);
        assertEquals("false", IronSource.metaData.get("is_child_directed"));

        // Clears the recorded values and starts again with other plugins. The earlier settings
        // reappear, so the manager reapplies its stored flags at start.
        setUp();
        start("applovin", "facebook");
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent);
        assertEquals(false, AppLovinPrivacySettings.isAgeRestrictedUser);
        assertEquals(false, AdSettings.mixedAudience);
        // ironsource is no longer named, so its consent stays null.
        assertNull(IronSource.consent);
    }

    @Test
    public void requestsCarryNpaAndRdpWhileTheLawsApply() throws Exception {
        AdMobManager manager = start();
        load(manager, manager.create(AD_UNIT), 5);
        // Defaults give both extras and child-directed 1. Lifting GDPR drops npa, and lifting CCPA
        // drops rdp. Clearing age restriction turns child-directed to 0.
        assertTrue(lastRequest(), lastRequest().endsWith("extras=[npa, rdp] childDirected=1"));
        manager.setGDPRStatus(false);
        manager.setIsAgeRestrictedUser(false);
        load(manager, manager.create(AD_UNIT), 5);
        assertTrue(lastRequest(), lastRequest().endsWith("extras=[rdp] childDirected=0"));
        manager.setCCPAStatus(false);
        load(manager, manager.create(AD_UNIT), 5);
        assertTrue(lastRequest(), lastRequest().endsWith("extras=[] childDirected=0"));
    }

    @Test
    public void createLoadShowReportsTheRewardThenDropsTheRef() throws Exception {
        AdMobManager manager = start();
        // An empty unit id yields no ref at all.
        assertNull(manager.create(""));
        String ref = manager.create(AD_UNIT);
        assertNotNull(ref);
        // A ref stays INVALID until a load succeeds.
        assertEquals(AdStatus.INVALID, manager.getStatus(ref));

        List<Object> loaded = load(manager, ref, 5);
        // Success reports code -1 and reason "success", with the AdMob adapter class and a
        // non-empty response id.
        assertEquals(List.of(true, -1, "success"), loaded.subList(0, 3));
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", loaded.get(3));
        assertTrue(((String) loaded.get(4)).length() > 0);
        assertEquals(AdStatus.READY, manager.getStatus(ref));

        String other = manager.create(AD_UNIT);
        load(manager, other, 5);
        List<Boolean> shown = new ArrayList<>();
        manager.show(ref, shown::add);
        // While ref is showing, other reads INVALID, and showing it reports false at once.
        assertEquals("nothing is ready while an ad shows", AdStatus.INVALID, manager.getStatus(other));
        manager.show(other, shown::add);
        // Only other's false is in so far; ref's result comes when the looper next runs.
        assertEquals(List.of(false), shown);

        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers ref's dismissal with the reward earned, after other's false.
        assertEquals(List.of(false, true), shown);
        assertEquals(AdStatus.INVALID, manager.getStatus(ref));
        // A shown ref is dropped: reloading it fails with PLUGIN_ERROR, like an unknown ref, while
        // other is READY again.
        assertEquals(AdError.PLUGIN_ERROR.code(), load(manager, ref, 5).get(1));
        assertEquals(AdStatus.READY, manager.getStatus(other));
    }

    @Test
    public void loadReportsEachFailureOnce() throws Exception {
        AdMobManager manager = start();
        // Each bad input maps to its own code: an unknown ref gives PLUGIN_ERROR, an empty ref
        // REF_PARAM_ERROR, timeout 0 TIMEOUT_PARAM_ERROR, and a malformed unit INVALID_REQUEST.
        assertEquals(List.of(false, AdError.PLUGIN_ERROR.code()), load(manager, "unknown", 5).subList(0, 2));
        assertEquals(AdError.REF_PARAM_ERROR.code(), load(manager, "", 5).get(1));
        String ref = manager.create(AD_UNIT);
        assertEquals(AdError.TIMEOUT_PARAM_ERROR.code(), load(manager, ref, 0).get(1));
        assertEquals(AdError.INVALID_REQUEST.code(), load(manager, manager.create("not-an-ad-unit"), 5).get(1));

        List<Object> late = Collections.synchronizedList(new ArrayList<>());
        // Timeout 1 is in seconds: after 1.5 s of real time, idling has delivered exactly one
        // TIMEOUT. The list holds one entry, so no second report follows, and the ref is left
        // INVALID.
        manager.load(ref, 1, (success, code, reason, className, responseId) -> late.add(code));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AdError.TIMEOUT.code()), late);
        assertEquals(AdStatus.INVALID, manager.getStatus(ref));
    }

    @Test
    public void destroyDropsTheRefAndLifecycleReachesThePlugins() throws Exception {
        AdMobManager manager = start("ironsource", "unity");
        String ref = manager.create(AD_UNIT);
        load(manager, ref, 5);
        // destroy drops the ref just as showing does: status INVALID, and a reload gets
        // PLUGIN_ERROR.
        manager.destroy(ref);
        assertEquals(AdStatus.INVALID, manager.getStatus(ref));
        assertEquals(AdError.PLUGIN_ERROR.code(), load(manager, ref, 5).get(1));

        // Lifecycle calls reach the named plugins; IronSource records resume as true and pause as
        // false.
        manager.onResume();
        assertEquals(true, IronSource.resumed);
        manager.onPause();
        assertEquals(false, IronSource.resumed);

        // With logging on, even a status query writes under "AdMobManagerTAG".
        manager.setLogEnable(true);
        manager.getStatus(ref);
        assertTrue(ShadowLog.getLogsForTag("AdMobManagerTAG").size() > 0);
    }
}
