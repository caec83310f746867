package com.renmevik.golden.sentence.activity

import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.ad.AdSdkHelper
import org.jetbrains.anko.startActivity

/**
 * Where the start screen goes once the privacy policy is agreed, so the ad SDK starts here. The ad SDK
 * stand-in has no splash ad to show, so it goes straight on to the main screen.
 */
class LauncherActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_start

    override fun init() {
        AdSdkHelper.initAds(null)
        startActivity<MainActivity>()
        // Finishing takes this screen off the back stack, so back on the main screen does not
        // return here.
        finish()
    }
}
