package com.renmevik.golden.sentence.ad

import com.renmevik.golden.sentence.base.BaseFragment

/** A page that may show a full-screen ad; the ad SDK stand-in closes it at once. */
abstract class AdFragment : BaseFragment() {

    fun showFullScreenAd() {
        // The after-ad work runs before showFullScreenAd even returns.
        onAdClosed()
    }

    open fun onAdClosed() {}
}
