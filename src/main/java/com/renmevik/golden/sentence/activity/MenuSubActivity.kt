/*
 * Shows a submenu for the title passed in the intent. The entries are read off the main thread
 * from that title's cate.txt asset and fed to a MenuAdapter. Tapping entry N opens
 * CopywritingActivity for the file N+1.txt in the same folder. init ends the activity when no
 * title arrives, so every path built later has a non-empty folder prefix.
 */
package com.renmevik.golden.sentence.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.MenuAdapter
import com.renmevik.golden.sentence.util.TextFileReader
import kotlinx.android.synthetic.main.activity_menu_sub.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class MenuSubActivity : AdActivity() {

    private var title: String = ""

    override fun init() {
        // Falls back to the field's current value, which is empty on the first init, so a missing
        // extra leads to the finish below.
        title = intent.getStringExtra("Title") ?: this.title
        if (title.isEmpty()) {
            finish()
            return
        }

        topBar.setTitle(title)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        val adapter = MenuAdapter().apply {
            // Positions are zero-based while the text files are numbered from one: position 0 maps
            // to "$title/1.txt".
            setOnItemClickListener { _, _, position ->
                CopywritingActivity.launch(
                    this@MenuSubActivity.mContext,
                    "$title/${this.getItem(position)}",
                    "$title/${position + 1}.txt",
                    true
                )
            }
        }

        recycler_menu.layoutManager = LinearLayoutManager(mContext)
        recycler_menu.adapter = adapter

        thread {
            // The first line of cate.txt is the header, the rest are the menu entries
            val list = TextFileReader.readLines(mContext, "$title/cate.txt")
            // The list is changed only on the UI thread, after its header line has been shown.
            runOnUiThread {
                tv_menu_sub.text = list[0]
                list.removeAt(0)
                adapter.setList(list)
            }
        }

        showBannerAd(bannerView)
    }

    override fun getLayoutId(): Int = R.layout.activity_menu_sub

    companion object {

        fun launch(context: Context?, title: String) {
            context?.startActivity<MenuSubActivity>("Title" to title)
        }

    }
}
