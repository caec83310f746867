package com.renmevik.golden.sentence.ad

import android.view.ViewGroup
import com.renmevik.golden.sentence.base.BaseActivity

/** A screen that may show ads. The ad SDK stand-in has none: banners stay empty, full-screen ads close at once. */
abstract class AdActivity : BaseActivity() {

    fun showBannerAd(container: ViewGroup?) {
        // A null container is skipped; otherwise any views already in it are removed.
        container?.removeAllViews()
    }

    fun showFullScreenAd() {
        onAdClosed()
    }

    /** Called when a full-screen ad has closed (or was not shown). */
    open fun onAdClosed() {}
}
