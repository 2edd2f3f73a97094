/*
 * Per-ref record: the placement to play and whether load has readied it.
 */
package com.dc.angry.lib_ad_dc.core;

class VideoBean {

    final String placementId;
    volatile boolean isPrepared;

    VideoBean(String placementId, boolean isPrepared) {
        this.placementId = placementId;
        this.isPrepared = isPrepared;
    }
}
