package com.dc.angry.lib_ad_dc.api;

import com.dc.angry.lib_ad_dc.utils.Action1;

public interface IDcAdService {

    /**
     * Outcome of load. On success flag is true and code is -1. On failure flag is false and code
     * is 100, 102, 105, 106 or 107, with reason giving the cause.
     */
    class AdLoadResult {
        private boolean flag;
        private int code;
        private String reason;

        public AdLoadResult(boolean flag, int code, String reason) {
            this.flag = flag;
            this.code = code;
            this.reason = reason;
        }
        public boolean isFlag() {
            return flag;
        }
        public int getCode() {
            return code;
        }
        public String getReason() {
            return reason;
        }
    }

    /**
     *  创建广告引用
     * @param adPlacementId 广告位
     * @return 返回adRef
     */
    String create(String adPlacementId);

    /**
     *  加载视频
     * @param adRef 广告引用
     * @param timeout 超时时间 大于0
     * @param listener 回调 成功 失败
     */
    void load(String adRef, int timeout, Action1<AdLoadResult> listener);

    /**
     *  获取播放状态
     * @param adRef 广告引用
     * @return true准备 false未准备 或正在播放
     */
    boolean getStatus(String adRef);

    /**
     *  显示视频
     * @param adRef 广告引用
     * @param listener 广告播放监听 播放完成时回调
     */
    void show(String adRef, Action1<Boolean> listener);

    /**
     *  销毁视频
     * @param adRef 广告引用
     */
    void destroy(String adRef);

}
