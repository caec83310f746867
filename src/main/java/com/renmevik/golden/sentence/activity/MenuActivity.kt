/*
 * Shows a list of entries read from the file "<title>/cate.txt", where the title comes from the
 * launching intent. A click stores the entry as pending, then either shows a full-screen ad or,
 * for the first entry, skips straight to onAdClosed. onAdClosed opens the pending entry and clears
 * it. For the title "国学", entries lead to a submenu or a text screen; under any other title, each
 * entry opens the text file numbered by its position plus one.
 */
package com.renmevik.golden.sentence.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.MenuAdapter
import com.renmevik.golden.sentence.util.TextFileReader
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class MenuActivity : AdActivity() {

    /**
     * Filled from the "Title" extra; an empty title finishes the screen. It also serves as the
     * folder prefix for every file path built here.
     */
    private var title: String = ""

    /**
     * The click waiting for the ad flow to end; "" and -1 mean nothing is pending.
     */
    private var pendingItem = ""
    private var pendingPosition = -1

    override fun getLayoutId(): Int = R.layout.activity_menu

    override fun init() {
        title = intent.getStringExtra("Title") ?: title
        if (title.isEmpty()) {
            finish()
            return
        }

        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(title)
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackClick(it) }

        val adapter = MenuAdapter()
        adapter.setOnItemClickListener { _, view, position ->
            onItemClick(
                adapter, view, position
            )
        }
        findViewById<RecyclerView>(R.id.recycler_menu).layoutManager =
            LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler_menu).adapter = adapter

        // The file is read on a background thread, and the list is applied back on the UI thread.
        thread {
            val list = TextFileReader.readLines(mContext, "${title}/cate.txt")
            runOnUiThread {
                adapter.setList(list)
            }
        }

        showBannerAd(findViewById<FrameLayout>(R.id.bannerView))
    }

    private fun runPendingSelection() {
        // Does nothing when no click is pending. Clearing both fields after opening means each
        // click opens its entry only once.
        if (TextUtils.isEmpty(pendingItem) || pendingPosition == -1) {
            return
        }

        openItem(pendingItem, pendingPosition)
        pendingItem = ""
        pendingPosition = -1
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onItemClick(
        adapter: MenuAdapter, v: View, position: Int
    ) {
        // The clicked entry is opened once the ad flow has finished
        val item = adapter.getItem(position)
        pendingItem = item
        pendingPosition = position

        // Position 0 never shows an ad and goes straight to opening the entry.
        if (position == 0) {
            onAdClosed()
        } else {
            showFullScreenAd()
        }
    }

    private fun openItem(item: String, position: Int) {
        if (title == "国学") {
            openSubMenu(item, position)
        } else {
            // For example, with title "A", item "B" at position 2 opens with label "A/B" and file
            // "A/3.txt".
            CopywritingActivity.launch(
                mContext, "$title/$item", "$title/${position + 1}.txt"
            )
        }
    }

    private fun openSubMenu(item: String, position: Int) {
        val path = "$title/$item"

        // Position 1 opens "<title>/<item>/1.txt" directly with the extra flag set; every other
        // position opens a submenu.
        if (position == 1) {
            CopywritingActivity.launch(mContext, path, "${path}/1.txt", true)
        } else {
            MenuSubActivity.launch(mContext, path)
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()

        // Posted so the pending entry opens after the current ad-closed callback has returned.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { this.runPendingSelection() }
    }

    companion object {

        /**
         * A null context starts nothing.
         */
        fun launch(context: Context?, title: String) {
            context?.startActivity<MenuActivity>(
                "Title" to title
            )
        }
    }
}
