package com.dc.angry.lib_ad_dc.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Counts whole seconds down on the main thread: currentTime(n) once a second while n > 0, then
 * finished(). It stops once the text view it serves is gone.
 */
class TimerHandler extends Handler {
    private static final int TICK = 1;

    private long time;
    private final WeakReference<TextView> textView;
    private final CallBack callBack;

    TimerHandler(long time, WeakReference<TextView> textView, CallBack callBack) {
        super(Looper.getMainLooper());
        this.time = time;
        this.textView = textView;
        this.callBack = callBack;
    }

    void setTime(int time) {
        this.time = time;
    }

    void start() {
        cancel();
        sendEmptyMessage(TICK);
    }

    void cancel() {
        removeMessages(TICK);
    }

    @Override
    public void handleMessage(Message msg) {
        if (textView.get() == null) {
            return;
        }
        if (time <= 0) {
            callBack.finished();
            return;
        }
        callBack.currentTime(time);
        time--;
        sendEmptyMessageDelayed(TICK, 1000);
    }

    interface CallBack {
        void currentTime(long currentTime);

        void finished();
    }
}
