package com.renmevik.golden.sentence.util

import android.os.SystemClock

object ClickFilter {
    private const val INTERVAL = 500L
    /**
     * Starts one interval back, so the first click after launch always gets through.
     */
    private var lastClickTime = -INTERVAL

    /**
     * True for a click within 500 ms of the last one let through, which the caller then ignores.
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now >= lastClickTime && now - lastClickTime < INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
