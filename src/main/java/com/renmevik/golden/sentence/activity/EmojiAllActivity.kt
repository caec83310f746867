package com.renmevik.golden.sentence.activity

import androidx.recyclerview.widget.GridLayoutManager
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.EmojiAdapter
import kotlinx.android.synthetic.main.activity_emoji_all.*
import kotlin.concurrent.thread

class EmojiAllActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_emoji_all
    }

    override fun init() {
        topBar.setTitle("斗图单图")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val allEmoji = ArrayList<String>()
        val adapter = EmojiAdapter().apply {
            setOnItemClickListener { _, _, position ->
                DetailsEmojiActivity.start(this@EmojiAllActivity.context, getItem(position), allEmoji)
            }
        }
        recycler_emoji.layoutManager = GridLayoutManager(context, 4)
        recycler_emoji.adapter = adapter

        showLoading("")
        thread {
            // Two levels are read, each subfolder and then each file in it; a null listing is
            // skipped.
            resources.assets.list("emoji")?.forEach { folder ->
                resources.assets.list("emoji/$folder")?.forEach { file ->
                    allEmoji.add("file:///android_asset/emoji/$folder/$file")
                }
            }
            runOnUiThread {
                hideLoading()
                adapter.setList(allEmoji)
            }
        }

        showBannerAd(bannerView)
    }

}
