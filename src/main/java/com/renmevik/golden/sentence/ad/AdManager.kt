package com.renmevik.golden.sentence.ad

import android.app.Activity
import java.lang.ref.WeakReference

/** Rewarded interstitial ads over the ad SDK stand-in, which has no ad to watch. */
class AdManager private constructor() {
    /**
     * Held weakly, so the manager does not keep a closed activity in memory.
     */
    private var activity: WeakReference<Activity>? = null

    fun setActivity(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    /** Reports the load state: 1 means there is no ad to watch. */
    fun loadInterstitialAd(callback: (state: Int) -> Unit) {
        // The callback runs at once, on the caller's thread.
        callback(STATE_NO_AD)
    }

    companion object {
        const val STATE_NO_AD = 1
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
