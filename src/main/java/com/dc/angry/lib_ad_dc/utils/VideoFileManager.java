package com.dc.angry.lib_ad_dc.utils;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Where each placement's video is kept: one file per placement id in the app's own external files
 * folder. The id is URL-encoded into the file name, so "a/b" and "a_b" never share a file.
 */
public class VideoFileManager {
    private static final String VIDEO_DIR = "dc_ad_video";

    private final Context context;

    public VideoFileManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null when the folder can't be had, e.g. while shared storage is unavailable.
     */
    public File getFile(String placementId) {
        File dir = context.getExternalFilesDir(VIDEO_DIR);
        if (dir == null || placementId == null) {
            return null;
        }
        return new File(dir, URLEncoder.encode(placementId, StandardCharsets.UTF_8));
    }
}
