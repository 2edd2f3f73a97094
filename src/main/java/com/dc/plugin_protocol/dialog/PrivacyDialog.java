/*
 * Builds the home consent dialog from AgreementSdk's singleton: its logo, the content string, and
 * the policy tip line. Each text is passed to setTextHtmlMatchClick with a phrase and a click
 * action that opens the user agreement or the privacy policy. Both buttons dismiss the dialog
 * first and then call the listener. If requestPermission is set, agree first asks for the host's
 * missing runtime permissions. The SDK's flags are read once, in onCreate, so later changes don't
 * reach a dialog already created.
 */
package com.dc.plugin_protocol.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.plugin_protocol.AgreementSdk;
import com.dc.plugin_protocol.R;
import com.dc.plugin_protocol.action.IPrivacyListener;
import com.dc.plugin_protocol.tools.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The home-page consent dialog. Its text links to the user agreement and the privacy policy;
 * isChineseMainland picks the text for users in mainland China and isHideRejectBtn hides reject.
 */
public class PrivacyDialog extends Dialog {
    /**
     * This code comes back with the result in the host activity's onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 19;

    private final Activity activity;
    private final boolean requestPermission;
    private final IPrivacyListener privacyListener;

    public PrivacyDialog(Activity activity, IPrivacyListener privacyListener) {
        this(activity, false, privacyListener);
    }

    public PrivacyDialog(Activity activity, boolean requestPermission, IPrivacyListener privacyListener) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.activity = activity;
        this.requestPermission = requestPermission;
        this.privacyListener = privacyListener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_dialog_privacy);
        UIUtils.fitWidth(this);
        // The logo, the two texts, both link actions and the two flags all come from this one
        // instance.
        AgreementSdk sdk = AgreementSdk.getInstance();

        ImageView logo = findViewById(R.id.protocol_logo);
        logo.setImageResource(sdk.getLogoRes());
        TextView content = findViewById(R.id.protocol_content);
        // isChineseMainland only picks which content string is used; the linked phrase and its
        // action are the same either way.
        sdk.setTextHtmlMatchClick(new WeakReference<>(content), activity,
                sdk.isChineseMainland ? R.string.protocol_privacy_content_mainland : R.string.protocol_privacy_content,
                activity.getString(R.string.protocol_user_agreement), o -> sdk.showUserAgreement(activity));
        TextView policy = findViewById(R.id.protocol_policy);
        sdk.setTextHtmlMatchClick(new WeakReference<>(policy), activity, R.string.protocol_privacy_policy_tip,
                activity.getString(R.string.protocol_privacy_policy), o -> sdk.showPrivacyPolicy(activity));

        View reject = findViewById(R.id.protocol_reject);
        // When isHideRejectBtn is set, agree is the only way out, since the dialog can't be
        // cancelled.
        reject.setVisibility(sdk.isHideRejectBtn ? View.GONE : View.VISIBLE);
        reject.setOnClickListener(v -> {
            dismiss();
            privacyListener.onReject();
        });
        findViewById(R.id.protocol_agree).setOnClickListener(v -> {
            dismiss();
            // The request goes out before onAgree, so the listener runs while the system
            // permission prompt may already be up.
            if (requestPermission) {
                requestPermissions();
            }
            privacyListener.onAgree();
        });
    }

    /**
     * Asks for those permissions of the host's manifest that are not granted yet.
     */
    private void requestPermissions() {
        // Runtime permission checks exist from API 23. Below it, declared permissions are granted
        // at install and nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // Reads every permission the host's manifest requests from the app's own package info.
            String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> missing = new ArrayList<>();
            // requestedPermissions is null when the manifest declares none; in that case the list
            // stays empty.
            if (requested != null) {
                for (String permission : requested) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
            // If everything is already granted, no prompt is shown.
            if (!missing.isEmpty()) {
                activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
