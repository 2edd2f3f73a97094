package com.dc.plugin_protocol.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A spinner the user can't dismiss; only AgreementSdk.dismissDialog closes it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        setOwnerActivity(activity);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
