package com.dc.libs_ad_admob.utils

import java.util.TimerTask

interface ITimer {
    /** Runs task once, delay ms from now. */
    fun schedule(task: TimerTask, delay: Long)
}
