/*
 * Checks AgreementSdk's dialogs and text helpers under Robolectric. Each test calls init with the
 * application, a language and the hide-reject flag, then uses the instance returned by
 * getInstance. The choices list records which listener callback fired, in order, so a test can
 * assert exactly one agree or reject. Because the SDK applies its language and defers some work to
 * the main looper, the settle helper advances that looper before the latest dialog is read. Work
 * done on the calling thread, such as showLoading, needs no settle.
 */
package com.dc.plugin_protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dc.plugin_protocol.action.IPrivacyListener;
import com.dc.plugin_protocol.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AgreementSdkTest {
    private Activity activity;
    /**
     * Filled by the listener below; an exact-list assert proves a callback fired once and no other
     * did.
     */
    private final List<String> choices = new ArrayList<>();
    private final IPrivacyListener listener = new IPrivacyListener() {
        @Override
        public void onAgree() {
            choices.add("agree");
        }

        @Override
        public void onReject() {
            choices.add("reject");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The fourth flag is always false here; the fifth hides the reject button when true.
     */
    private AgreementSdk init(String language, boolean isHideRejectBtn) {
        AgreementSdk.init(RuntimeEnvironment.getApplication(), language, android.R.drawable.star_on, false, isHideRejectBtn);
        return AgreementSdk.getInstance();
    }

    /** Runs the language checks and the actions they hold back. */
    private static Dialog settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void homePageAsksInTheConfiguredLanguageAndItsWordsOpenTheAgreement() {
        AgreementSdk sdk = init("en", false);
        // Given as HTML; the agreement dialog later shows it with the tags rendered, so its text
        // reads "Terms of play".
        sdk.setUserAgreementContent("<b>Terms</b> of play");
        sdk.showHomePage(activity, listener);
        Dialog home = settle();
        assertEquals("Privacy and Terms", text(home, R.id.protocol_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.protocol_reject).getVisibility());

        TextView content = home.findViewById(R.id.protocol_content);
        Spanned spanned = (Spanned) content.getText();
        // The home text holds a clickable span over exactly "User Agreement". Clicking it opens a
        // second dialog, which becomes the latest one.
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("User Agreement", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        link.onClick(content);
        Dialog agreement = settle();
        assertEquals("User Agreement", text(agreement, R.id.protocol_title));
        assertEquals("Terms of play", text(agreement, R.id.protocol_content));

        // Agreeing records "agree" and closes the home dialog, while the agreement dialog stays
        // open.
        home.findViewById(R.id.protocol_agree).performClick();
        assertEquals(List.of("agree"), choices);
        assertFalse(home.isShowing());

        // exit closes the dialog the SDK still has open.
        sdk.exit();
        assertFalse(agreement.isShowing());
    }

    @Test
    public void homePageHidesRejectOnAskSpeaksChineseAndAsksForPermissions() {
        init("en", true).showHomePage(activity, listener);
        // With the hide-reject flag true, the reject button is GONE rather than merely invisible.
        assertEquals(View.GONE, settle().findViewById(R.id.protocol_reject).getVisibility());

        // The extra true makes agreeing also request permissions, which the manifest limits to
        // INTERNET here.
        init("zh", false).showHomePage(activity, true, listener);
        Dialog home = settle();
        assertEquals("隐私保护提示", text(home, R.id.protocol_title));
        home.findViewById(R.id.protocol_agree).performClick();
        assertEquals(List.of("agree"), choices);
        // The requested list holds INTERNET alone.
        assertEquals(List.of("android.permission.INTERNET"),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void policyPageAndOpenBiddingReport() {
        AgreementSdk sdk = init("en", false);
        sdk.showPrivacyPolicy(activity, "http://localhost/policy.html");
        Dialog policy = settle();
        assertEquals("Privacy Policy", text(policy, R.id.protocol_title));
        // The policy dialog loads the given URL into its WebView unchanged.
        assertEquals("http://localhost/policy.html", shadowOf((WebView) policy.findViewById(R.id.protocol_web)).getLastLoadedUrl());

        sdk.showOpenBidding(activity, listener);
        Dialog bidding = settle();
        assertEquals("Ad partners", text(bidding, R.id.protocol_title));
        // Reject on the bidding dialog reaches the same listener as the home page.
        bidding.findViewById(R.id.protocol_reject).performClick();
        assertEquals(List.of("reject"), choices);
    }

    @Test
    public void loadingShowsAndHidesFromAnyThread() throws Exception {
        AgreementSdk sdk = init("en", false);
        // Shown at once on the calling thread, with no looper run needed, and dismissDialog closes
        // it the same way.
        sdk.showLoading(activity);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        sdk.dismissDialog();
        assertFalse(loading.isShowing());

        // The ForMain variants called from a worker thread post to the main looper, so the dialog
        // appears only after settle.
        Thread worker = new Thread(() -> sdk.showLoadingForMain(activity));
        worker.start();
        worker.join();
        Dialog forMain = settle();
        assertTrue(forMain.isShowing());
        worker = new Thread(sdk::dismissDialogForMain);
        worker.start();
        worker.join();
        settle();
        assertFalse(forMain.isShowing());

        // the first screen finishes while loading; the next screen gets a dialog of its own
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        sdk.showLoading(first.get());
        first.get().finish();
        first.pause().stop().destroy();
        sdk.showLoading(activity);
        // The new dialog belongs to the live activity, not to the finished one.
        assertEquals(activity, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void textHelpersLoadTheConfiguredLanguage() {
        AgreementSdk sdk = init("en", false);
        TextView view = new TextView(activity);
        // The text is set only after settle runs the queued language load.
        sdk.setText(new WeakReference<>(view), R.string.protocol_agree);
        settle();
        assertEquals("Agree", view.getText().toString());

        // Switches to Chinese while the activity's configuration is still English.
        sdk.setLanguage("zh");
        List<String> strings = new ArrayList<>();
        // queued back to back while the screen is still in English
        sdk.getString(activity, R.string.protocol_agree, strings::add);
        sdk.setTextHtml(new WeakReference<>(view), activity, R.string.protocol_reject);
        // Both results are in Chinese, so each queued call uses the language set before it was
        // queued.
        settle();
        assertEquals(List.of("同意"), strings);
        assertEquals("拒绝", view.getText().toString());

        Resources real = activity.getResources();
        // Returns the same HTML for any id, so id 0 below still resolves.
        Resources marked = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return "<b>Please</b> read our User Agreement";
            }
        };
        // The wrapper serves those resources to the SDK in place of the activity's own.
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return marked;
            }
        };
        // Marks the first match of "User Agreement" as clickable; the no-op handler only fills the
        // required argument.
        sdk.setTextHtmlMatchClick(new WeakReference<>(view), context, 0, "User Agreement", o -> { });
        settle();
        Spanned spanned = (Spanned) view.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("User Agreement", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());

        // Lower-case "zh-tw" still maps to Locale.TAIWAN, and "pt-BR" splits into language and
        // country.
        assertEquals(Locale.TAIWAN, AgreementSdk.getLanguageLocale("zh-tw"));
        assertEquals(new Locale("pt", "BR"), AgreementSdk.getLanguageLocale("pt-BR"));
    }
}
