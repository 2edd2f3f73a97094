package com.dc.plugin_protocol.tools;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the SDK's dialogs and keeps them, so that exit() can close those still open.
 */
public class DialogUtils {
    private static final DialogUtils sInstance = new DialogUtils();
    private final List<Dialog> dialogs = new ArrayList<>();

    public static DialogUtils getInstance() {
        return sInstance;
    }

    /**
     * Does nothing while the activity is finishing: a dialog on it could not be shown.
     */
    public void showDialog(Dialog dialog, Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
        dialogs.add(dialog);
    }

    public void exit() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }
}
