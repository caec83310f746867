package com.renmevik.golden.sentence.activity

import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import org.jetbrains.anko.startActivity

/**
 * Where the start screen goes once the privacy policy is agreed. The ad SDK stand-in has no splash
 * ad to show here, so it goes straight on to the main screen.
 */
class LauncherActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_start

    override fun init() {
        startActivity<MainActivity>()
        finish()
    }
}
