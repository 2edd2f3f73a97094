package com.dc.plugin_protocol.dialog;

import android.app.Activity;

/**
 * The privacy policy, shown as UserAgreementDialog shows it for type 2.
 */
public class PrivacyPolicyDialog extends UserAgreementDialog {

    public PrivacyPolicyDialog(Activity activity, int type) {
        super(activity, type);
    }

    public PrivacyPolicyDialog(Activity activity, int type, String url) {
        super(activity, type, url);
    }
}
