/*
 * Sets the title by type, then shows either the web page at url or AgreementSdk's HTML in the
 * scrolling text view, and hides the other. The close button dismisses the dialog. It is not made
 * non-cancelable, so back closes it too.
 */
package com.dc.plugin_protocol.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dc.plugin_protocol.AgreementSdk;
import com.dc.plugin_protocol.R;
import com.dc.plugin_protocol.tools.UIUtils;

/**
 * Shows the user agreement (type 1) or the privacy policy (type 2): the page at url when one is
 * given, else the HTML text set on AgreementSdk.
 */
public class UserAgreementDialog extends Dialog {
    private final int type;
    private final String url;

    public UserAgreementDialog(Activity activity, int type) {
        this(activity, type, null);
    }

    public UserAgreementDialog(Activity activity, int type, String url) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.type = type;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_dialog_agreement);
        UIUtils.fitWidth(this);
        // Any type other than 2 is treated as the user agreement, so 0 or 3 shows the agreement.
        boolean isPolicy = type == 2;
        ((TextView) findViewById(R.id.protocol_title)).setText(isPolicy ? R.string.protocol_privacy_policy : R.string.protocol_user_agreement);

        WebView webView = findViewById(R.id.protocol_web);
        // isEmpty is true for both null and "", so either one falls back to the HTML text.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            AgreementSdk sdk = AgreementSdk.getInstance();
            String content = isPolicy ? sdk.getPrivacyPolicyContent() : sdk.getUserAgreementContent();
            // When the content is null, the text view keeps whatever the layout gives it, and no
            // HTML is parsed.
            if (content != null) {
                ((TextView) findViewById(R.id.protocol_content)).setText(Html.fromHtml(content));
            }
        } else {
            // The scrolling text is hidden so that only the web view takes the space.
            findViewById(R.id.protocol_content_scroll).setVisibility(View.GONE);
            webView.loadUrl(url);
        }
        findViewById(R.id.protocol_close).setOnClickListener(v -> dismiss());
    }
}
