package com.renmevik.golden.sentence.view.countdowntime

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Shows the time left as HH:mm:ss and counts it down each second once started; the listener hears
 * when it reaches zero.
 */
class CountDownTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun interface DownTimerListener {
        fun onFinish()
    }

    /**
     * On the main looper, so ticks, the text and onFinish all run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var downTime = 0L
    private var endTime = 0L
    private var listener: DownTimerListener? = null

    private val tick = object : Runnable {
        override fun run() {
            val left = endTime - SystemClock.elapsedRealtime()
            showTime(left)
            if (left <= 0) {
                listener?.onFinish()
            } else {
                // The next tick comes when the shown second changes.
                handler.postDelayed(this, (left - 1) % 1000 + 1)
            }
        }
    }

    fun setDownTime(millis: Long) {
        downTime = millis
        showTime(millis)
    }

    fun setDownTimerListener(listener: DownTimerListener) {
        this.listener = listener
    }

    /** Counts down the time last set, from now; a time of zero or less finishes at once. */
    fun startDownTimer() {
        // Drops a pending tick, so starting twice never runs two chains.
        handler.removeCallbacks(tick)
        // From the time last set, not from what was left; elapsedRealtime ignores changes to the
        // wall clock.
        endTime = SystemClock.elapsedRealtime() + downTime
        // The first tick runs at once, so a time of zero calls onFinish inside this call.
        tick.run()
    }

    fun cancelDownTimer() {
        // The text keeps the last time shown.
        handler.removeCallbacks(tick)
    }

    /** Whole seconds, rounded up, so a full minute shows 00:01:00 until its first second has passed. */
    private fun showTime(millis: Long) {
        // E.g. 1 ms shows 00:00:01 and 3,661,000 ms shows 01:01:01; hours do not wrap, so 100
        // hours shows 100:00:00.
        val seconds = (maxOf(millis, 0L) + 999) / 1000
        text = String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
