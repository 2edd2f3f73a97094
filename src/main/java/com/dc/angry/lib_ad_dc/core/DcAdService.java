/*
 * Process-wide manager for one ad video source. init builds the singleton with the URL list and
 * texts, and onCreate binds the host activity, its orientation and a VideoFileManager; it must run
 * before load or show. create hands out random refs mapped to VideoBean records. load marks a ref
 * prepared when its placement's file exists or after Downloader fetches it, and show launches
 * DcAdActivity with the file URI and texts. While an ad is on screen the static showRef is set,
 * which blocks getStatus and further shows until onComplete clears it and passes the result to the
 * stored callback.
 */
package com.dc.angry.lib_ad_dc.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.dc.angry.lib_ad_dc.api.IDcAdService;
import com.dc.angry.lib_ad_dc.utils.Action1;
import com.dc.angry.lib_ad_dc.utils.Downloader;
import com.dc.angry.lib_ad_dc.utils.VideoFileManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DcAdService implements IDcAdService {
    public static final String TAG = "DcAdService";

    private static DcAdService sInstance;
    private static final String DEFAULT_STR = "";

    private final String[] urls;
    private final String adTitle;
    private final String adDetail;
    private final String adDescribe;
    private final Map<String, VideoBean> videoBeanMap = new HashMap<>();
    /**
     * Static, so it outlives a new init; a non-empty value means an ad screen is open.
     */
    private static String showRef;

    private VideoFileManager videoFileManager;
    private Activity activity;
    private int orientation;
    private int requestedOrientation;
    /**
     * Only the latest show's callback is kept, and onComplete delivers the result to it.
     */
    private Action1<Boolean> showCallBack;

    private DcAdService(String[] urls, String adTitle, String adDetail, String adDescribe) {
        this.urls = urls;
        this.adTitle = adTitle;
        this.adDetail = adDetail;
        this.adDescribe = adDescribe;
    }

    /**
     *  初始化广告管理器
     *
     * @param urls 视频原地址
     * @param adTitle 广告标题
     * @param adDetail 广告详情
     * @param adDescribe 广告描述
     */
    public static void init(
            String[] urls,
            String adTitle,
            String adDetail,
            String adDescribe){
        // Null or empty texts become DEFAULT_STR, so the intent extras are never null. Calling
        // init again replaces the instance and drops all refs and the bound activity.
        String mAdTitle = TextUtils.isEmpty(adTitle)? DEFAULT_STR : adTitle;
        String mAdDetail = TextUtils.isEmpty(adDetail)? DEFAULT_STR : adDetail;
        String mAdDescribe = TextUtils.isEmpty(adDescribe)? DEFAULT_STR : adDescribe;
        sInstance = new DcAdService(urls, mAdTitle, mAdDetail, mAdDescribe);
    }

    /**
     *  获取 DCAdService
     *
     * @return 返回 DCAdService
     */
    public static DcAdService getInstance() {
        // Returns null before init has been called.
        return sInstance;
    }

    /**
     * @hide
     */
    @Override
    public String create(String adPlacementId){
        // Each call gives a new ref, even for the same placement; refs that share a placement get
        // the same file from getFile.
        String uuid = UUID.randomUUID().toString();
        videoBeanMap.put(uuid, new VideoBean(adPlacementId, false));
        return uuid;
    }

    /**
     *  获取方向
     *
     * @return 横/竖视频
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     *  获取requestedOrientation
     *
     * @return 横/竖屏
     */
    public int getRequestedOrientation() {
        return requestedOrientation;
    }

    /**
     * @hide
     */
    @Override
    public void load(String adRef, int timeout, final Action1<AdLoadResult> callback) {
        // Checks run in this order, each with its own code: 105 for no URLs, 106 for an unknown
        // ref, 107 for a non-positive timeout. Then 102 is returned when no file is given, and any
        // download error comes back as 100.
        if (urls == null) {
            callback.call(new AdLoadResult(false, 105, "prefixUrl error"));
            return ;
        }
        final VideoBean bean = videoBeanMap.get(adRef);
        if (bean == null) {
            callback.call(new AdLoadResult(false, 106, "adRef error"));
            return ;
        }
        if (timeout <= 0) {
            callback.call(new AdLoadResult(false, 107, "timeout params error"));
            return ;
        }
        final File file = videoFileManager.getFile(bean.placementId);
        if (file == null) {
            callback.call(new AdLoadResult(false, 102, "unknown error"));
        } else if (file.exists()) {
            bean.isPrepared = true;
            callback.call(new AdLoadResult(true, -1, "success"));
        } else {
            Downloader.download(activity, Arrays.asList(urls).iterator(), bean.placementId, file, timeout, new Downloader.DownloadListener() {
                @Override
                public void onSuccess() {
                    bean.isPrepared = true;
                    callback.call(new AdLoadResult(true, -1, "success"));
                }
                @Override
                public void onError(Exception ex) {
                    callback.call(new AdLoadResult(false, 100, "timeout"));
                }
            });
        }
    }

    /**
     * @hide
     */
    @Override
    public boolean getStatus(String adRef) {
        // While any ad is showing, every ref reads as not ready.
        if (!TextUtils.isEmpty(showRef)) {
            return false;
        }

        VideoBean bean = videoBeanMap.get(adRef);
        return bean != null && bean.isPrepared;
    }

    /**
     *  显示视频
     *
     * @param adRef 播放Ref
     * @param showCallBack 播放完毕回调
     */
    @Override
    public void show(final String adRef, final Action1<Boolean> showCallBack) {
        if (!TextUtils.isEmpty(showRef)) {
            showCallBack.call(false);
            return;
        }

        final VideoBean bean = videoBeanMap.get(adRef);

        // A ref that load has not prepared has no file to play.
        if (bean == null || !bean.isPrepared) {
            showCallBack.call(false);
            return;
        }

        // showRef and the callback are set before the activity starts, so a second show right
        // after this one is rejected.
        showRef = adRef;
        this.showCallBack = showCallBack;
        final File file = videoFileManager.getFile(bean.placementId);

        Intent dcAdActivityIntent = new Intent(activity, DcAdActivity.class);
        Uri uri = Uri.fromFile(file);
        dcAdActivityIntent.setData(uri);
        dcAdActivityIntent.putExtra("dc_ad_game_title", adTitle);
        dcAdActivityIntent.putExtra("dc_ad_game_detail", adDetail);
        dcAdActivityIntent.putExtra("dc_ad_game_describe", adDescribe);
        activity.startActivity(dcAdActivityIntent);
    }

    /**
     *  销毁视频
     *
     * @param adRef 销毁参数
     */
    @Override
    public void destroy(String adRef) {
        // Removes only the map entry; the video file and showRef are left as they are.
        videoBeanMap.remove(adRef);
    }

    /**
     * @hide
     */
    public void onCreate(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        int orientation = configuration.orientation;
        onCreate(activity, orientation);
    }

    /**
     * @hide
     */
    public void onCreate(Activity activity, int orientation) {
        // DcAdActivity reads this orientation to pick its layout; requestedOrientation is copied
        // so that the ad screen locks the same way as the host.
        videoFileManager = new VideoFileManager(activity);
        this.activity = activity;
        this.orientation = orientation;
        this.requestedOrientation = activity.getRequestedOrientation();
    }

    /**
     * @hide
     */
    public void onPause() {

    }

    /**
     * @hide
     */
    public void onResume() {

    }

    /**
     * @hide
     */
    void onComplete(boolean isFinshed) {
        // Cleared before the callback runs, so the callback can show another ad right away.
        showRef = null;
        if (showCallBack != null) {
            showCallBack.call(isFinshed);
        }
    }

}
