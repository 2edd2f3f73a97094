/*
 * Full-screen ad player for a downloaded video file taken from the intent's data URI, with title,
 * detail and description texts taken from extras. It uses a portrait or landscape layout, chosen
 * by the orientation stored in DcAdService. Position, mute state and completion are kept in fields
 * across pause and resume: onPause saves the position, onResume seeks back, and the seek-complete
 * listener set when the player is prepared calls show() to restart the video and the TimerHandler
 * countdown. Closing after completion reports true to DcAdService; closing early opens
 * AdSecondDialog, which either resumes through show() or reports false, and playback errors also
 * report false.
 */
package com.dc.angry.lib_ad_dc.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dc.angry.lib_ad_dc.R;
import com.dc.angry.lib_ad_dc.utils.UIUtils;
import com.dc.angry.lib_ad_dc.utils.ViewCalculateUtil;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;

public class DcAdActivity extends Activity implements View.OnClickListener {
    /**
     * Set once the VideoView's player is prepared and null until then, so mute clicks before that
     * point only change the flag and the icon.
     */
    private MediaPlayer mediaPlayer;

    private ImageView mDcAdVideoVoiceL;
    private ImageView voiceView;
    private ImageView closeBtn;
    //展示还剩多少秒
    private TextView countDownText;
    //横版的剩余秒数
    private TextView dcAdCountDownTextL;

    /**
     * Applied to every newly prepared player, and flipped by the voice buttons after the icons are
     * changed.
     */
    private boolean isSilence; //是否静音
    /**
     * Set only by the completion listener; it decides whether close reports a finished ad or opens
     * the second dialog, and it stops show() from restarting the video.
     */
    private boolean isComplete; //是否播放完成
    private Uri fileUri;
    //横竖的标志
    private int orientation;
    //播放位置
    private int currentPosition = 0;
    private float screenWith;
    private float screenHeight;
    //剩余多久
    private TimerHandler timerHandler;
    //传过来的标题啊、详情啊、底部说明啊
    private String adTitle;
    private String adDetail;
    private String adDescribe;
    //总的展示播放的view
    private VideoView videoView;

    /**
     * True while AdSecondDialog is open; show() checks it so that a resume or seek completion
     * behind the dialog pauses the video again at once.
     */
    private boolean isShowSecondDialog = false; //是否显示第二弹窗


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ad_dc);

        // Called before the static display sizes are read on the next lines.
        UIUtils.getInstance(this);
        screenWith = UIUtils.sDisplayMetricsWidth;
        screenHeight = UIUtils.sDisplayMetricsHeight;
        // The layout follows the orientation stored by DcAdService.onCreate, and the screen is
        // locked to the host activity's requested orientation.
        orientation = DcAdService.getInstance().getOrientation();
        setRequestedOrientation(DcAdService.getInstance().getRequestedOrientation());

        fileUri = getIntent().getData();
        adTitle = getIntent().getStringExtra("dc_ad_game_title");
        adDetail = getIntent().getStringExtra("dc_ad_game_detail");
        adDescribe = getIntent().getStringExtra("dc_ad_game_describe");

        // initView must run first, because it looks up closeBtn and voiceView, which addListener
        // wires.
        initView();
        addListener();
    }

    /**
     * Saves the position only while unfinished, because completion has already reset it to 0;
     * after completion the view is painted black instead. Called from onPause, the close buttons
     * and show() while the dialog is open; it relies on timerHandler, which initView creates.
     */
    private void pause() {
        if (videoView != null) {
            if (!isComplete) {
                currentPosition = videoView.getCurrentPosition();
            } else {
                videoView.setBackgroundColor(getResources().getColor(R.color.black));
            }
            videoView.pause();
            timerHandler.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Does nothing to the video after completion. The timer gets the remaining whole seconds; for
     * example, a duration of 30000 ms at position 12400 gives 17.
     */
    private void show() {
        if (videoView != null) {
            if (!isComplete) {
                videoView.start();
                timerHandler.setTime((videoView.getDuration() - videoView.getCurrentPosition()) / 1000);
                timerHandler.start();
            }
        }

        // Pausing right after the start keeps the video stopped while the second dialog is still
        // open.
        if (isShowSecondDialog) {
            pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks back to the saved position; once the player reports the seek as done, the listener
        // set in the prepared callback calls show().
        videoView.seekTo(currentPosition);
    }

    private void initView() {

        // Views for both layouts are sized and filled here with fixed numbers; the orientation
        // check below decides which group is visible and which VideoView plays.
        ConstraintLayout mDcAdContent = findViewById(R.id.dc_ad_content);

        //竖版的剩余秒数
        countDownText = findViewById(R.id.dc_ad_count_down_text_p);
        ViewCalculateUtil.setTextSize(countDownText, 30);
        ViewCalculateUtil.setViewLayoutParam(countDownText, ViewGroup.LayoutParams.WRAP_CONTENT, 81, 20, 0, 0, 20);
        ViewCalculateUtil.setViewPadding(countDownText, 0, 0, 22, 82);

        closeBtn = findViewById(R.id.dc_ad_cancel_p);
        ViewCalculateUtil.setViewLayoutParamWithHeight(closeBtn, 80);


        //竖版内容信息
        ImageView mDcAdGameIconP = findViewById(R.id.dc_ad_game_icon_p);
        ViewCalculateUtil.setViewLayoutParam(mDcAdGameIconP, 192, 192, 133, 0, 46, 0);
        TextView mDcAdGameTitleP = findViewById(R.id.dc_ad_game_title_p);
        ViewCalculateUtil.setViewLayoutParam(mDcAdGameTitleP, 15, 0, 33, 0);
        ViewCalculateUtil.setTextSize(mDcAdGameTitleP, 50);
        mDcAdGameTitleP.setText(adTitle);
        TextView mDcAdGameDetailP = findViewById(R.id.dc_ad_game_detail_p);
        ViewCalculateUtil.setViewLayoutParam(mDcAdGameDetailP, 17, 0, 0, 0);
        ViewCalculateUtil.setTextSize(mDcAdGameDetailP, 26);
        mDcAdGameDetailP.setText(adDetail);

        //声音
        voiceView = findViewById(R.id.dc_ad_video_voice_p);
        ViewCalculateUtil.setViewLayoutParam(voiceView, 44, 0, 44, 0);

        //竖版的底部说明文字
        TextView dcAdBottomExplainP = findViewById(R.id.dc_ad_bottom_explain_p);
        ViewCalculateUtil.setViewLayoutParam(dcAdBottomExplainP, 500, 227, 77, 0, 0, 0);
        ViewCalculateUtil.setTextSize(dcAdBottomExplainP, 24);
        dcAdBottomExplainP.setText(adDescribe);

        //横版声音
        mDcAdVideoVoiceL = findViewById(R.id.dc_ad_video_voice_l);
        // The landscape voice and close buttons are wired here and the portrait ones in
        // addListener; all four go to onClick.
        mDcAdVideoVoiceL.setOnClickListener(this);
        ViewCalculateUtil.setViewLayoutParam(mDcAdVideoVoiceL, 78, 10, 0, 10, 0);

        //横版关闭按钮
        ImageView dcAdCancelL = findViewById(R.id.dc_ad_cancel_l);
        dcAdCancelL.setOnClickListener(this);
        ViewCalculateUtil.setViewLayoutParam(dcAdCancelL, 78, 10, 0, 0, 12);

        //横版剩余秒数
        dcAdCountDownTextL = findViewById(R.id.dc_ad_count_down_text_l);
        ViewCalculateUtil.setViewLayoutParam(dcAdCountDownTextL, 0, 0, 0, 0);
        ViewCalculateUtil.setTextSize(dcAdCountDownTextL, 30);

        //横版底部背景
        ImageView dcAdGameBottomBgL = findViewById(R.id.dc_ad_game_bottom_bg_l);
        ViewCalculateUtil.setViewGroupLayoutParam(dcAdGameBottomBgL, 591, 72);

        //横版游戏ICON
        ImageView dcAdGameIconL = findViewById(R.id.dc_ad_game_icon_l);
        ViewCalculateUtil.setViewLayoutParam(dcAdGameIconL, 60, 0, 0, 12, 0);

        TextView dcAdGameTitleL = findViewById(R.id.dc_ad_game_title_l);
        ViewCalculateUtil.setViewLayoutParam(dcAdGameTitleL, 0, 0, 10, 0);
        ViewCalculateUtil.setTextSize(dcAdGameTitleL, 28);
        dcAdGameTitleL.setText(adTitle);

        TextView dcAdGameDetailL = findViewById(R.id.dc_ad_game_detail_l);
        ViewCalculateUtil.setViewLayoutParam(dcAdGameDetailL, 0, 0, 10, 0);
        ViewCalculateUtil.setTextSize(dcAdGameDetailL, 18);
        dcAdGameDetailL.setText(adDetail);


        Group dcAdGroupL = findViewById(R.id.dc_ad_group_l);
        Group dcAdGroupP = findViewById(R.id.dc_ad_group_p);

        // The starting time of 0 is replaced in show() before the timer starts. On each
        // currentTime callback the remaining seconds are recomputed from the player rather than
        // counted down, so both labels follow the real position; for example, 20500 ms left shows
        // "20 seconds".
        timerHandler = new TimerHandler(0L, new WeakReference<>(countDownText), new TimerHandler.CallBack() {
            @Override
            public void currentTime(long currentTime) {
                long countDown = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
                timerHandler.setTime((int) countDown);
                countDownText.setText(MessageFormat.format("{0} seconds", countDown));
                dcAdCountDownTextL.setText(MessageFormat.format("{0} seconds", countDown));
            }

            @Override
            public void finished() {
            }
        });

        // Only the VideoView chosen here gets the listeners and the URI below; the other layout's
        // group is hidden.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDcAdContent.setBackgroundColor(getResources().getColor(R.color.black));
            videoView = findViewById(R.id.dc_ad_surface_view_l);
            dcAdGroupL.setVisibility(View.VISIBLE);
            dcAdGroupP.setVisibility(View.GONE);
        } else {
            mDcAdContent.setBackgroundColor(getResources().getColor(R.color.white));
            videoView = findViewById(R.id.dc_ad_surface_view_p);
            ViewCalculateUtil.setViewLayoutParam(videoView, 357, 0, 0, 0);
            dcAdGroupL.setVisibility(View.GONE);
            dcAdGroupP.setVisibility(View.VISIBLE);
        }

        videoView.setSoundEffectsEnabled(false);
        // Any playback error ends the ad as unfinished and closes the screen. Returning true keeps
        // the video view from showing its own error dialog on the closing screen.
        videoView.setOnErrorListener((mp, what, extra) -> {
            DcAdService.getInstance().onComplete(false);
            finish();
            return true;
        });

        // The player is kept for volume control, and a player prepared again after a resume starts
        // muted if the ad was muted. Playback starts from the seek-complete listener, so both the
        // first start and every resume go through show() at the saved position.
        videoView.setOnPreparedListener(mediaPlayer -> {
            this.mediaPlayer = mediaPlayer;
            if (isSilence) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
            // Only the landscape view is resized to match the video's proportions.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setVideoViewWithandHeight(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            }
            mediaPlayer.setOnSeekCompleteListener(mp -> show());
            videoView.seekTo(currentPosition);
        });

        // After this, a later pause paints the view black instead of saving a position, and
        // closing reports the ad as finished.
        videoView.setOnCompletionListener(mp -> {
            isComplete = true;
            timerHandler.cancel();
            currentPosition = 0;
            countDownText.setVisibility(View.INVISIBLE);
            dcAdCountDownTextL.setVisibility(View.INVISIBLE);
        });

        // The URI is set last so that every listener is in place before the player prepares.
        videoView.setVideoURI(fileUri);//指定视频文件的路径

    }

    /**
     * Scales the video so that its height maps to screenWith and caps the width at screenHeight.
     * For example, screenWith 1080 and a 1280x720 video give a factor of 1.5 and a width of 1920,
     * capped to 1800 if screenHeight is 1800. The change is posted through timerHandler and is
     * skipped when the view has no layout params.
     */
    private void setVideoViewWithandHeight(int videoWidth, int videoHeight) {
        timerHandler.post(() -> {
            float v = screenWith / videoHeight;
            int width = (int) (videoWidth * v);
            if (width > screenHeight) {
                width = (int) screenHeight;
            }
            ConstraintLayout.LayoutParams mLayoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
            if (mLayoutParams != null) {
                mLayoutParams.width = width;
                videoView.setLayoutParams(mLayoutParams);
            }
        });
    }

    private void addListener() {
        closeBtn.setOnClickListener(this);
        voiceView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Pausing first stops the video and the timer on both paths; the dialog's continue action
        // clears the flag and calls show() to resume.
        if (id == R.id.dc_ad_cancel_l || id == R.id.dc_ad_cancel_p) {//关闭，未播完时显示第二弹窗
            pause();
            if (isComplete) {
                DcAdService.getInstance().onComplete(true);
                finish();
            } else {
                isShowSecondDialog = true;
                AdSecondDialog adSecondDialog = new AdSecondDialog(this, () -> {
                    isShowSecondDialog = false;
                    show();
                });
                adSecondDialog.show();
            }
        } else if (id == R.id.dc_ad_video_voice_l || id == R.id.dc_ad_video_voice_p) {//声音
            // Before the player is prepared, only the flag and the icon change; the prepared
            // listener applies the mute later.
            if (mediaPlayer != null) {
                if (isSilence) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                }
            }

            // The icons show the state after the toggle: when the ad is currently silent, the open
            // icon appears.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (isSilence) {
                    voiceView.setImageResource(R.drawable.dc_ad_voice_open);
                } else {
                    voiceView.setImageResource(R.drawable.dc_ad_voice_close);
                }
            } else {
                if (isSilence) {
                    mDcAdVideoVoiceL.setImageResource(R.drawable.dc_ad_voice_open_l);
                } else {
                    mDcAdVideoVoiceL.setImageResource(R.drawable.dc_ad_voice_close_l);
                }
            }
            // The flip comes last because both branches above read the old value.
            isSilence = !isSilence;
        }
    }

    /**
     * Left empty without calling super, so the back key does not close the ad; the screen closes
     * only through the close buttons, the dialog or a playback error.
     */
    @Override
    public void onBackPressed() {

    }
}
