/*
 * Shows a scrolling list of copywriting items for the title passed in the launch intent, and takes
 * the items from one of two sources. With no path, CopywritingDataUtil pages the items by title
 * and pageIndex; the first page replaces the list and later pages append to it. With a path, a
 * background thread builds the whole list from a text file and gives it to the adapter on the UI
 * thread. A bottom pull calls loadData again, and tapping an item opens its details.
 */
package com.renmevik.golden.sentence.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.CopywritingAdapter
import com.renmevik.golden.sentence.entity.CopywritingModel
import com.renmevik.golden.sentence.util.CopywritingDataUtil
import com.renmevik.golden.sentence.util.TextFileReader
import kotlinx.android.synthetic.main.activity_copywriting.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

/**
 * 美文
 * */
class CopywritingActivity : AdActivity() {

    /**
     * Both overloads do nothing when context is null. The extra keys must match the ones init
     * reads.
     */
    companion object Launcher {
        fun launch(context: Context?, title: String) {
            context?.let {
                context.startActivity<CopywritingActivity>("Title" to title)
            }
        }

        fun launch(
            context: Context?, title: String, path: String, needSplit: Boolean = false
        ) {
            context?.let {
                it.startActivity<CopywritingActivity>(
                    "Title" to title, "Path" to path, "NeedSplit" to needSplit
                )
            }
        }
    }

    private var title = ""
    private var pageIndex = 0

    private var path: String = ""
    private var needSplit: Boolean = false

    private lateinit var mAdapter: CopywritingAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_copywriting
    }

    override fun init() {
        // A missing or empty Title extra closes the screen before any view or adapter is set up,
        // so init returns early.
        title = intent.getStringExtra("Title") ?: title
        if (title.isEmpty()) {
            finish()
            return
        }
        topBar.setTitle(title)
        topBar.addLeftBackImageButton()
            .setOnClickListener { finish() }

        path = intent.getStringExtra("Path") ?: path
        // Path and NeedSplit are optional. With no Path extra, path stays empty and the data comes
        // from the paged source.
        needSplit = intent.getBooleanExtra("NeedSplit", needSplit)

        mAdapter = CopywritingAdapter()
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            DetailsCopywritingActivity.start(mContext, item.pic, item.content)
        }

        recycler_copywriting.layoutManager = LinearLayoutManager(mContext)
        recycler_copywriting.adapter = mAdapter
        loadData()

        pull_layout.setActionListener {
            // pulled from the bottom edge: load the next page
            if (it.pullEdge == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                // A bottom pull loads the next page after 500 ms and then finishes the action;
                // every other pull only finishes it.
                pull_layout.postDelayed({
                    loadData()
                    pull_layout.finishActionRun(it)
                }, 500)
            } else {
                pull_layout.post {
                    pull_layout.finishActionRun(it)
                }
            }
        }

        showBannerAd(bannerView)
    }

    private fun loadData() {
        if (path.isEmpty()) {
            val data = CopywritingDataUtil.loadPage(title, pageIndex)
            // Example: init loads index 0 with setList and moves to 1. The first bottom pull
            // appends index 1 and moves to 2.
            if (pageIndex == 0) {
                mAdapter.setList(data)
            } else {
                mAdapter.addData(data)
            }
            pageIndex++
        } else {
            // The file work runs off the UI thread. pageIndex is neither read nor advanced here,
            // so every bottom pull rebuilds and replaces the same full list.
            thread {
                val data = ArrayList<CopywritingModel>()
                if (needSplit) {
                    // Each '*'-separated piece becomes one item, so "a*b" gives two items. Text
                    // with no '*' gives a single item that holds all of it, even when that text is
                    // empty.
                    val ts =
                        TextFileReader.readText(mContext, path).split("*")
                    ts.forEach { t ->
                        val model = CopywritingModel()
                        model.content = t
                        data.add(model)
                    }
                } else {
                    // Each element of the returned array becomes one item's content, in order.
                    TextFileReader.getArrayText(mContext, path).forEach { t ->
                        val model = CopywritingModel()
                        model.content = t
                        data.add(model)
                    }
                }
                // The file path has no paging, so the whole result goes to the adapter in one setList
                // call.
                runOnUiThread {
                    mAdapter.setList(data)
                }
            }
        }
    }
}
