package com.dc.angry.lib_ad_dc.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measure. sDisplayMetricsWidth is the short side and sDisplayMetricsHeight the long side
 * in px, whatever the orientation; design sizes are given for a 1080 px short side.
 */
public class UIUtils {
    private static final float STANDARD_WIDTH = 1080f;

    public static float sDisplayMetricsWidth;
    public static float sDisplayMetricsHeight;

    private static UIUtils sInstance;

    public static UIUtils getInstance(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sDisplayMetricsWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        sDisplayMetricsHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (sInstance == null) {
            sInstance = new UIUtils();
        }
        return sInstance;
    }

    /**
     * Design px to screen px: 100 on a 540 px short side gives 50.
     */
    public static int scale(int designPx) {
        return Math.round(designPx * sDisplayMetricsWidth / STANDARD_WIDTH);
    }
}
