/*
 * Shows agreement and privacy dialogs and sets localized text in the app's chosen language,
 * forcing that language onto the resources before each use. init must run first, because it builds
 * the singleton and its main-looper handler. Each show or text method stores the activity in
 * mContext and posts an UPDATE_LANGUAGE message whose obj is the UI action. The handler compares
 * the current locale with the chosen language and reapplies the locale through updateLanguage
 * until they match or the tries run out. It then clears mContext and runs the action. One
 * LoadingDialog is kept and shared across calls.
 */
package com.dc.plugin_protocol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dc.plugin_protocol.action.Action;
import com.dc.plugin_protocol.action.Action1;
import com.dc.plugin_protocol.action.IPrivacyListener;
import com.dc.plugin_protocol.dialog.LoadingDialog;
import com.dc.plugin_protocol.dialog.OpenBiddingDialog;
import com.dc.plugin_protocol.dialog.PrivacyDialog;
import com.dc.plugin_protocol.dialog.PrivacyPolicyDialog;
import com.dc.plugin_protocol.dialog.UserAgreementDialog;
import com.dc.plugin_protocol.tools.DialogUtils;
import com.dc.plugin_protocol.tools.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AgreementSdk {
    /**
     * Set by init and null until then; each later init replaces it.
     */
    private static AgreementSdk sInstance;
    private final Application mApplication;
    /*主界面logo*/
    private final int logoRes;
    /**
     * Always stored in lower case, and checked as a substring of the current locale's
     * "language-country" string.
     */
    private String mLanguage;
    public boolean isChineseMainland, isHideRejectBtn;
    /**
     * Activity whose resources are re-localized while a message is pending. The last caller
     * overwrites it, and it is set to null just before an action runs.
     */
    private Context mContext;
    private String userAgreementContent, privacyPolicyContent;
    /**
     * Static, yet created by the constructor, so each init replaces it. It runs on the main
     * looper, so every queued action and dialog runs on the main thread.
     */
    private static Handler workHandler;
    private LoadingDialog loadingDialog;

    /**
     * Value of what for a locale check followed by an action; arg1 carries the try count and obj
     * carries the Action.
     */
    public static final int UPDATE_LANGUAGE = 19;

    private AgreementSdk(Application application, String language, int logoRes, boolean isChineseMainland, boolean isHideRejectBtn) {
        this.mApplication = application;
        this.logoRes = logoRes;
        this.mLanguage = language.toLowerCase();
        this.isChineseMainland = isChineseMainland;
        this.isHideRejectBtn = isHideRejectBtn;

        workHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (UPDATE_LANGUAGE == msg.what) {
                    // Without an activity, the check uses the process default locale.
                    Locale defaultLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
                    if (mContext != null) {
                        // With an activity, the check uses that activity's resource locale, since
                        // its strings are the ones that will be loaded.
                        defaultLocale = mContext.getResources().getConfiguration().locale;
                    }
                    String s = defaultLocale.getLanguage();
                    String country = defaultLocale.getCountry();
                    if(!TextUtils.isEmpty(country)){
                        // e.g. Locale.TAIWAN gives "zh-TW", which is lowercased below to "zh-tw"
                        // and so contains "zh-tw" and also "zh".
                        s = s + "-" + country;
                    }
                    boolean b = s.toLowerCase().contains(getLanguage());
                    int tryCount = msg.arg1;
                    // While the locale has not taken effect, reapply it and check again 32 ms
                    // later, up to the try limit; removeMessages keeps only one check pending for
                    // this action, and other queued requests stay.
                    // Starting at arg1 1 allows at most four retries, and starting at 2 allows
                    // three. After that the action runs in whatever locale is current.
                    if (!b && tryCount < 5) {
                        removeMessages(msg.what, msg.obj);
                        Message message = workHandler.obtainMessage();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        message.arg1 = tryCount + 1;
                        updateLanguage();
                        sendMessageDelayed(message, 32);
                    } else {
                        // Cleared before the action runs, so later updateLanguage calls use the
                        // application context until another method sets mContext again.
                        mContext = null;
                        Object action = msg.obj;
                        if (null != action && action instanceof Action) {
                            ((Action) action).call();
                        }
                    }
                }
            }
        };

        UIUtils.init(application);
    }

    /**
     * Must run before getInstance or any instance method. language must be non-null because the
     * constructor lowercases it.
     */
    public static void init(Application application, String language, int logoRes,
                            boolean isChineseMainland, boolean isHideRejectBtn) {

        sInstance = new AgreementSdk(application, language, logoRes, isChineseMainland, isHideRejectBtn);
    }


    /**
     * Does nothing when no language is set. While an activity is pending, it updates both the
     * application's and that activity's resources; otherwise it updates only the application's.
     */
    public void updateLanguage() {
        if (TextUtils.isEmpty(getLanguage())) {
            return;
        }
        if (null != mContext) {
            setLocal(mContext);
        } else {
            Locale locale = getLanguageLocale(getLanguage());
            setApplicationLanguage(mApplication.getApplicationContext(), locale);
        }

    }

    /**
     * Maps a tag to a Locale. "zh" or "zh-cn" (any case) gives CHINA, any other "zh…" gives
     * TAIWAN, "en…" gives ENGLISH and "ja…" gives JAPANESE. Null or empty gives the system
     * default. Anything else is split on "-" into language, country and variant, e.g. "fr-ca"
     * gives new Locale("fr", "ca"); parts after the third are ignored.
     */
    public static Locale getLanguageLocale(String mLanguage) {
        Locale locale;
        if ("zh".equalsIgnoreCase(mLanguage) || "zh-cn".equalsIgnoreCase(mLanguage)) {
            locale = Locale.CHINA;
        } else if (TextUtils.isEmpty(mLanguage)) {
            locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        } else {
            if (mLanguage.toLowerCase().startsWith("zh")) {
                locale = Locale.TAIWAN;
            } else if (mLanguage.toLowerCase().startsWith("en")) {
                locale = Locale.ENGLISH;
            } else if (mLanguage.toLowerCase().startsWith("ja")) {
                locale = Locale.JAPANESE;
            } else {
                String[] langs = mLanguage.split("-");
                locale = langs.length == 1 ? new Locale(langs[0], "") : langs.length == 2 ? new Locale(langs[0], langs[1]) : new Locale(langs[0], langs[1], langs[2]);
            }
        }
        return locale;
    }

    /**
     * Every show or text method overwrites this, so it only affects updateLanguage calls made
     * before the next such method.
     */
    public void setContext(Activity context) {
        mContext = context;
    }

    public static AgreementSdk getInstance() {
        return sInstance;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getUserAgreementContent() {
        return userAgreementContent;
    }

    public void setUserAgreementContent(String userAgreementContent) {
        this.userAgreementContent = userAgreementContent;
    }

    public String getPrivacyPolicyContent() {
        return privacyPolicyContent;
    }

    public void setPrivacyPolicyContent(String privacyPolicyContent) {
        this.privacyPolicyContent = privacyPolicyContent;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }


    /**
     * Passes the application as the context, so the text is set on the main thread after the
     * locale check. A TextView collected in the meantime is skipped.
     */
    public void setText(WeakReference<TextView> tv, int id) {
        getString(mApplication, id, s -> {
            TextView textview = tv.get();
            if (null != textview) {
                textview.setText(s);
            }
        });
    }

    /**
     * Stores the activity so the locale check and the reapply act on its resources before the HTML
     * string is read.
     */
    public void setTextHtml(WeakReference<TextView> tv, Context activity, int id) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 2;
        message.obj = (Action) () -> {
            TextView textview = tv.get();
            if (null != textview) {
                String s = activity.getResources().getString(id);
                textview.setText(Html.fromHtml(s));
            }
        };
        workHandler.sendMessage(message);
    }

    /**
     * Renders the HTML string resource and makes the matched text clickable; a tap calls action1
     * with null. The link and highlight colours come from the application's resources.
     */
    public void setTextHtmlMatchClick(WeakReference<TextView> tv, Context activity, int id, String match, Action1<Object> action1) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 2;
        message.obj = new Action() {
            @Override
            public void call() {
                TextView textview = tv.get();
                if (null != textview) {
                    String s = activity.getResources().getString(id);
                    Spanned spanned = Html.fromHtml(s);
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(spanned);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            action1.call(null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.color_F85A5A));
                        }
                    };
                    // The match is looked up in the rendered text, where the span is set. When it
                    // is absent the text shows with no clickable part, and only its first
                    // occurrence is marked.
                    if (spanned.toString().contains(match)) {
                        int startIndex = spanned.toString().indexOf(match);
                        spanBuilder.setSpan(clickableSpan, startIndex, startIndex + match.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Without LinkMovementMethod, touches would not reach the ClickableSpan.
                    textview.setMovementMethod(LinkMovementMethod.getInstance());
                    textview.setHighlightColor(getResources().getColor(R.color.color_f1f1f1));
                    textview.setText(spanBuilder);
                }
            }
        };
        workHandler.sendMessage(message);
    }

    /**
     * Delivers the string to action1 on the main thread after the locale check, instead of
     * returning it.
     */
    public void getString(Context activity, int id, Action1<String> action1) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 2;
        message.obj = (Action) () -> action1.call(activity.getResources().getString(id));
        workHandler.sendMessage(message);
    }

    /**
     * The dialog is built inside the action, so its constructor reads resources only after the
     * locale has been reapplied.
     */
    public void showHomePage(Activity activity, IPrivacyListener privacyListener) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 1;
        message.obj = (Action) () -> DialogUtils.getInstance().showDialog(new PrivacyDialog(activity,
                privacyListener), activity);
        workHandler.sendMessage(message);
    }

    /**
     * Same queued flow as above, also passing requestPermission to the dialog.
     */
    public void showHomePage(Activity activity, boolean requestPermission, IPrivacyListener privacyListener) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 1;
        message.obj = (Action) () -> DialogUtils.getInstance().showDialog(new PrivacyDialog(activity,
                requestPermission, privacyListener), activity);
        workHandler.sendMessage(message);
    }

    /**
     * Same queued flow, showing UserAgreementDialog.
     */
    public void showUserAgreement(Activity activity) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 1;
        message.obj = (Action) () -> DialogUtils.getInstance().showDialog(new UserAgreementDialog(activity, 1), activity);
        workHandler.sendMessage(message);
    }

    /**
     * Same flow as showUserAgreement, with url handed to the dialog.
     */
    public void showUserAgreement(Activity activity, String url) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 1;
        message.obj = (Action) () -> DialogUtils.getInstance().
                showDialog(new UserAgreementDialog(activity, 1, url), activity);
        workHandler.sendMessage(message);
    }

    /**
     * Same queued flow, showing PrivacyPolicyDialog.
     */
    public void showPrivacyPolicy(Activity activity) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 1;
        message.obj = (Action) () -> DialogUtils.getInstance().showDialog(new PrivacyPolicyDialog(activity, 2), activity);
        workHandler.sendMessage(message);
    }


    /**
     * Same flow as showPrivacyPolicy, with url handed to the dialog.
     */
    public void showPrivacyPolicy(Activity activity, String url) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 1;
        message.obj = (Action) () -> DialogUtils.getInstance().showDialog(new PrivacyPolicyDialog(activity, 2, url), activity);
        workHandler.sendMessage(message);
    }

    /**
     * Same queued flow, showing OpenBiddingDialog with the listener.
     */
    public void showOpenBidding(Activity activity, IPrivacyListener privacyListener) {
        mContext = activity;
        Message message = workHandler.obtainMessage();
        message.what = UPDATE_LANGUAGE;
        message.arg1 = 1;
        message.obj = (Action) () -> DialogUtils.getInstance().showDialog(new OpenBiddingDialog(activity,
                privacyListener), activity);
        workHandler.sendMessage(message);
    }

    /**
     * Returns the application's resources, not the activity's, so they follow whatever
     * setApplicationLanguage last applied.
     */
    public Resources getResources() {
        return mApplication.getResources();
    }

    /**
     * Applies the chosen locale to the application, then to this context's resources through a
     * copied configuration. The context returned by createConfigurationContext is not used;
     * updateConfiguration is what changes these resources.
     */
    public void setLocal(Context mContext) {
        Locale locale = getLanguageLocale(getLanguage());
        setApplicationLanguage(mContext,locale);
        Resources resources = mContext.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            mContext.createConfigurationContext(config);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private String getLanguage() {
        return mLanguage;
    }

    /**
     * Null or empty input is ignored and the current language stays. A new value takes effect at
     * the next locale check.
     */
    public void setLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        this.mLanguage = language.toLowerCase();
    }

    /**
     * 改变应用程序语言
     */

    public static void setApplicationLanguage(Context context, Locale locale) {
        // Changes the application Resources' own configuration object in place. On API 24 and
        // above it also sets the process-wide default LocaleList, which is what the handler's
        // check reads when no activity is pending.
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(config);
        }
        resources.updateConfiguration(config, dm);
    }

    public void exit() {
        DialogUtils.getInstance().exit();
    }

    /**
     * Posts to the main thread, so it can be called from any thread; showLoading does the same
     * work on the caller's thread.
     */
    public void showLoadingForMain(Activity activity) {
        workHandler.post(() -> {
            // The dialog is reused while the activity it was built for lives; once that one is
            // finishing or destroyed, a new one is built for the activity given.
            if (loadingDialog == null || loadingDialog.getOwnerActivity().isFinishing()
                    || loadingDialog.getOwnerActivity().isDestroyed()) loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        });
    }

    /**
     * Touches the dialog directly, so it must be called on the main thread.
     */
    public void showLoading(Activity activity) {
        if (loadingDialog == null || loadingDialog.getOwnerActivity().isFinishing()
                || loadingDialog.getOwnerActivity().isDestroyed()) loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }

    /**
     * Clears the reference after dismissing, so the next show builds a new dialog. If nothing is
     * showing, the reference is kept.
     */
    public void dismissDialogForMain() {
        workHandler.post(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    /**
     * Same as dismissDialogForMain, but runs on the caller's thread, which must be the main
     * thread.
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
