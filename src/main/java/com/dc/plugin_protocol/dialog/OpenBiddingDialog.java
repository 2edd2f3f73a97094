/*
 * Fills the shared consent layout with the open-bidding title and text, then sends the user's
 * choice to the listener. Each button dismisses the dialog first and then calls the listener.
 */
package com.dc.plugin_protocol.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dc.plugin_protocol.R;
import com.dc.plugin_protocol.action.IPrivacyListener;
import com.dc.plugin_protocol.tools.UIUtils;

/**
 * Asks for consent to share data with the open-bidding ad partners. Laid out like PrivacyDialog,
 * without its logo and links.
 */
public class OpenBiddingDialog extends Dialog {
    private final IPrivacyListener privacyListener;

    public OpenBiddingDialog(Activity activity, IPrivacyListener privacyListener) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.privacyListener = privacyListener;
        // Since the dialog can't be cancelled, back and outside taps leave it open, so the user
        // has to press agree or reject.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_dialog_privacy);
        // This has to run after setContentView. It sets the window to 85% of the screen's short
        // side once UIUtils.init has run.
        UIUtils.fitWidth(this);
        findViewById(R.id.protocol_logo).setVisibility(View.GONE);
        findViewById(R.id.protocol_policy).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.protocol_title)).setText(R.string.protocol_open_bidding_title);
        ((TextView) findViewById(R.id.protocol_content)).setText(R.string.protocol_open_bidding_content);
        // The dialog is dismissed before onReject, so the listener can show another dialog without
        // this one still on screen.
        findViewById(R.id.protocol_reject).setOnClickListener(v -> {
            dismiss();
            privacyListener.onReject();
        });
        findViewById(R.id.protocol_agree).setOnClickListener(v -> {
            dismiss();
            privacyListener.onAgree();
        });
    }
}
