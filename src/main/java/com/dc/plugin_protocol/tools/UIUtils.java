/*
 * Keeps the screen's short side in px, read once by init, and sizes a dialog's window to 85% of
 * it, with the height wrapping its content.
 */
package com.dc.plugin_protocol.tools;

import android.app.Application;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen measure the dialogs size themselves by: 85% of the screen's short side.
 */
public class UIUtils {
    private static int sScreenShortSide;

    public static void init(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        sScreenShortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static void fitWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        // Before init the side is 0, so the window keeps its theme's size.
        if (window != null && sScreenShortSide > 0) {
            // For a 1080 px short side: 1080 × 85 / 100 = 918 px. Integer division drops any
            // fraction.
            window.setLayout(sScreenShortSide * 85 / 100, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
