/*
 * Confirmation dialog shown when the ad screen's close button is pressed before the video has
 * ended. It sizes its views through ViewCalculateUtil and offers two exits. Closing ends the ad as
 * unfinished through DcAdService and finishes the activity passed in. Continuing dismisses the
 * dialog and runs the optional action supplied by the caller. The activity is held only so the
 * close path can finish it.
 */
package com.dc.angry.lib_ad_dc.core;

import android.app.Activity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dc.angry.lib_ad_dc.R;
import com.dc.angry.lib_ad_dc.utils.Action0;
import com.dc.angry.lib_ad_dc.utils.BaseDialog;
import com.dc.angry.lib_ad_dc.utils.ViewCalculateUtil;

public class AdSecondDialog extends BaseDialog {

    private final Activity activity;
    private final Action0 action0;

    AdSecondDialog(Activity activity, Action0 action0) {
        super(activity, R.style.second_dialog);
        this.activity = activity;
        this.action0 = action0;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initView() {
        ConstraintLayout mDialogParent = findViewById(R.id.dialog_parent);
        ViewCalculateUtil.setViewGroupLayoutParam(mDialogParent, 632, 338);

        TextView mDcAdSecondDialogDetail = findViewById(R.id.dc_ad_second_dialog_detail);
        TextView dcAdSecondDialogExplain = findViewById(R.id.dc_ad_second_dialog_explain);
        TextView dcAdSecondDialogClose = findViewById(R.id.dc_ad_second_dialog_close);
        TextView dcAdSecondDialogContinueText = findViewById(R.id.dc_ad_second_dialog_continue_text);
        TextView dcAdSecondDialogContinueBg = findViewById(R.id.dc_ad_second_dialog_continue_bg);

        ViewCalculateUtil.setTextSize(mDcAdSecondDialogDetail, 42);
        ViewCalculateUtil.setViewLayoutParam(mDcAdSecondDialogDetail, 60, 0, 40, 0);
        ViewCalculateUtil.setTextSize(dcAdSecondDialogExplain, 34);
        ViewCalculateUtil.setViewLayoutParam(dcAdSecondDialogExplain, 49, 0, 0, 0);
        ViewCalculateUtil.setTextSize(dcAdSecondDialogClose, 28);
        ViewCalculateUtil.setViewLayoutParam(dcAdSecondDialogClose, 0, 0, 0, 66);

        // Dismisses first, then reports false to the callback stored by the service's show, then
        // closes the ad screen, so the game learns that the ad was not finished.
        dcAdSecondDialogClose.setOnClickListener(v -> {
            dismiss();
            DcAdService.getInstance().onComplete(false);
            activity.finish();
        });

        ViewCalculateUtil.setViewLayoutParam(dcAdSecondDialogContinueText, 225, 70, 0, 38, 0, 38);
        ViewCalculateUtil.setViewLayoutParam(dcAdSecondDialogContinueBg, 225, 70, 0, 33, 0, 38);
        ViewCalculateUtil.setTextSize(dcAdSecondDialogContinueText, 28);
        // Continue only dismisses; resuming playback is left to action0, which DcAdActivity uses
        // to clear its dialog flag and restart the video. A null action just closes the dialog.
        dcAdSecondDialogContinueText.setOnClickListener(v -> {
            dismiss();
            if (action0 != null) {
                action0.call();
            }
        });

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public int getContentView() {
        return R.layout.act_ad_dc_second;
    }
}
