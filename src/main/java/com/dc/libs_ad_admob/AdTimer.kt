package com.dc.libs_ad_admob

import com.dc.libs_ad_admob.utils.ITimer
import java.util.Timer
import java.util.TimerTask

/** Runs the load timeouts on one daemon thread. */
class AdTimer : ITimer {
    private val timer = Timer("AdTimer", true)

    override fun schedule(task: TimerTask, delay: Long) {
        timer.schedule(task, delay)
    }
}
