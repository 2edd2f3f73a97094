/*
 * Turns design px into screen px through UIUtils.scale and writes them into a view's size,
 * margins, padding or text size. Each layout setter reads the view's current params, changes them
 * and sets them back with setLayoutParams, so the new values reach layout.
 */
package com.dc.angry.lib_ad_dc.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes views in design px (see UIUtils). Negative sizes are MATCH_PARENT or WRAP_CONTENT and stay
 * as given. Margins and paddings come in the order top, bottom, left, right.
 */
public class ViewCalculateUtil {

    /**
     * For example, -1 (MATCH_PARENT) stays -1, while 100 on a 540 px short side becomes 50. A size
     * of 0 stays 0.
     */
    private static int size(int designPx) {
        return designPx < 0 ? designPx : UIUtils.scale(designPx);
    }

    public static void setTextSize(TextView view, int size) {
        // The unit is px, so the scaled number is used as is: 40 on a 540 px short side gives 20
        // px text.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.scale(size));
    }

    public static void setViewGroupLayoutParam(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size(width);
        params.height = size(height);
        view.setLayoutParams(params);
    }

    public static void setViewLayoutParamWithHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = size(height);
        view.setLayoutParams(params);
    }

    /**
     * The arguments come in as top, bottom, left, right and are reordered here into Android's
     * left, top, right, bottom.
     */
    public static void setViewPadding(View view, int top, int bottom, int left, int right) {
        view.setPadding(UIUtils.scale(left), UIUtils.scale(top), UIUtils.scale(right), UIUtils.scale(bottom));
    }

    public static void setViewLayoutParam(View view, int top, int bottom, int left, int right) {
        // The cast needs a parent whose params carry margins; any other params type throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(UIUtils.scale(left), UIUtils.scale(top), UIUtils.scale(right), UIUtils.scale(bottom));
        view.setLayoutParams(params);
    }

    /** A square of the given side. */
    public static void setViewLayoutParam(View view, int side, int top, int bottom, int left, int right) {
        setViewLayoutParam(view, side, side, top, bottom, left, right);
    }

    /**
     * Width and height are written first. The margin overload then reads the same params object
     * back and adds the margins to it.
     */
    public static void setViewLayoutParam(View view, int width, int height, int top, int bottom, int left, int right) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size(width);
        params.height = size(height);
        view.setLayoutParams(params);
        setViewLayoutParam(view, top, bottom, left, right);
    }
}
