/*
 * Downloads a file over HTTP by trying a list of base URLs one after another until one works.
 * download checks the iterator and starts a new thread. On that thread, handle takes the next
 * prefix, joins it to the placement id and calls downloadVideo. When downloadVideo reports
 * failure, handle calls download again with the same iterator, so the next prefix is tried on a
 * fresh thread. The caller's listener hears onSuccess from the first attempt that works, or
 * onError once the prefixes run out.
 */
package com.dc.angry.lib_ad_dc.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public class Downloader {
    /**
     * Reports through listener instead of returning or throwing. A non-200 status, an I/O failure
     * or a failed rename all go to onError. timeOut is in seconds and is used for both the connect
     * timeout and the read timeout.
     */
    private static void downloadVideo(URL url, File videoFile, int timeOut, DownloadListener listener) {
        // Data goes to a sibling path with "temp" and the worker thread's id appended, e.g.
        // "/a/v.mp4temp12", and is renamed only after the whole body is written, so the final path
        // never holds a partial file. Each download runs on its own thread, so two downloads of
        // one file never write the same temp file.
        File tempFile = new File(videoFile + "temp" + Thread.currentThread().getId());
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
            // Converts seconds to milliseconds, e.g. 10 becomes 10000.
            timeOut *= 1000;
            httpConn.setConnectTimeout(timeOut);
            httpConn.setReadTimeout(timeOut);
            httpConn.connect();
            // Any status other than 200 counts as failure, so the caller moves on to the next
            // prefix.
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("address not available");
            }

            try (InputStream inputStream = new BufferedInputStream(httpConn.getInputStream(), 8 * 1024);
                 OutputStream outputStream = new FileOutputStream(tempFile)) {
                byte buffer[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            }
            // renameTo returns false instead of throwing, so a failed rename is turned into an
            // onError here.
            if (tempFile.renameTo(videoFile)) {
                listener.onSuccess();
            } else {
                listener.onError(new Exception("file already exist, path:" + videoFile.getAbsolutePath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e);
        } finally {
            // Runs on success and on failure alike.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Runs on the thread that download started. A malformed URL skips to the next prefix without
     * making a request.
     */
    private static void handle(Context context, Iterator<String> prefix, String placementId, File videoFile, int timeout, DownloadListener listener) {
        String s1 = prefix.next();

        try {
            boolean s1End = s1.endsWith("/");
            boolean s2Start = placementId.startsWith("/");

            URL url = null;

            // Join prefix and placement id with exactly one slash
            if (s1End && s2Start) {
                url = new URL(s1 + placementId.substring(1));
            } else if (!s1End && !s2Start) {
                url = new URL(s1 + "/" + placementId);
            } else {
                url = new URL(s1 + placementId);
            }
            downloadVideo(url, videoFile, timeout, new DownloadListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onError(Exception ex) {
                    // Goes back through download, which either starts a thread for the next prefix
                    // or reports the final error.
                    download(context, prefix, placementId, videoFile, timeout, listener);
                }
            });
        } catch (MalformedURLException e) {
            download(context, prefix, placementId, videoFile, timeout, listener);
        }
    }

    /**
     * Returns at once. If the iterator is empty from the start, onError is called on the caller's
     * thread; otherwise callbacks arrive on a background thread.
     */
    public static void download(Context context, Iterator<String> prefix, String placementId, File videoFile, int timeOut, DownloadListener listener) {
        if (!prefix.hasNext()) {
            listener.onError(new Exception("download file fail"));
            return;
        }
        new Thread(() -> {
            handle(context, prefix, placementId, videoFile, timeOut, listener);
        }).start();
    }

    public interface DownloadListener {
        void onSuccess();

        void onError(Exception ex);
    }
}
