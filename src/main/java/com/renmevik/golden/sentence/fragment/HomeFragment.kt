/*
 * Builds the home screen's three rows, each with a more button: a horizontal category row, a
 * horizontal row of four bundled emoji images and a two-column grid of four server pictures. Emoji
 * and picture taps open detail pages and pass the tapped item with the whole list. Category taps
 * open CopywritingActivity either at once or after a full-screen ad. selectedText carries the
 * title across the ad and is cleared after each launch.
 */
package com.renmevik.golden.sentence.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.activity.CopywritingActivity
import com.renmevik.golden.sentence.activity.DetailsEmojiActivity
import com.renmevik.golden.sentence.activity.DetailsPictureActivity
import com.renmevik.golden.sentence.activity.EmojiAllActivity
import com.renmevik.golden.sentence.activity.MainActivity
import com.renmevik.golden.sentence.activity.PictureActivity
import com.renmevik.golden.sentence.ad.AdFragment
import com.renmevik.golden.sentence.adapter.HomeCopywritingAdapter
import com.renmevik.golden.sentence.adapter.HomeEmojiAdapter
import com.renmevik.golden.sentence.adapter.HomePictureAdapter
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.startActivity
import rxhttp.RxHttpPlugins

/**
 * 首页
 */
class HomeFragment : AdFragment() {

    /**
     * Pending category title; empty means no launch is waiting, and onAdClosed checks this.
     */
    private var selectedText: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initViews() {
        initCopywriting()
        initEmoji()
        initPicture()
    }

    private fun initCopywriting() {
        val copywritingAdapter = HomeCopywritingAdapter()

        copywritingAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            onCopywritingItemClick(copywritingAdapter, baseQuickAdapter, view, position)
        }
        recycler_copywriting.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        recycler_copywriting.adapter = copywritingAdapter


        qib_more_copywriting.setOnClickListener { view ->
            onMoreCopywritingClick(view)
        }
    }

    private fun onCopywritingItemClick(
        copywritingAdapter: HomeCopywritingAdapter,
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {

        // The adapter's list comes from ClassifyModel.loadHome(), so position indexes those four
        // categories.
        val item = copywritingAdapter.getItem(position)

        selectedText = item.title

        if (selectedText in arrayOf("爱情", "伤感")) {
            CopywritingActivity.launch(mContext, selectedText)
            // Cleared so that a later ad close does not open this category again.
            selectedText = ""
        } else {
            // the category is opened once the ad is closed
            showFullScreenAd()
        }

    }

    private fun initEmoji() {
        val data = arrayListOf(
            "file:///android_asset/emoji/什么坏心眼呢/5feaab3925495955d9e1c17b",
            "file:///android_asset/emoji/天线宝宝/5a681fee2549590e8b928080",
            "file:///android_asset/emoji/暴漫熊猫/5bd2d00a25495942ed7248c0",
            "file:///android_asset/emoji/沙雕小蓝人/5bbf051f25495942a0bed64b"
        )

        val emojiAdapter = HomeEmojiAdapter()

        emojiAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            onEmojiItemClick(emojiAdapter, data, baseQuickAdapter, view, position)
        }

        recycler_emoji.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        recycler_emoji.adapter = emojiAdapter

        // Set after the adapter is attached; the click listener keeps its own reference to data
        // for the detail page.
        emojiAdapter.setList(data)

        qib_more_emoji.setOnClickListener {
            onMoreEmojiClick(it)
        }
    }

    private fun onEmojiItemClick(
        emojiAdapter: HomeEmojiAdapter,
        data: ArrayList<String>,
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Passes the tapped source and the full list, e.g. tapping index 2 sends the third URI
        // together with all four.
        DetailsEmojiActivity.start(mContext, emojiAdapter.getItem(position), data)
    }

    private fun onMoreEmojiClick(it: View?) {
        // Opens the full emoji list through Anko's startActivity on the host activity.
        requireActivity().startActivity<EmojiAllActivity>()
    }

    private fun initPicture() {
        // Four fixed pictures on the app's server, shown in a two-column grid and handed on to the detail page.
        val data = arrayListOf(
            RxHttpPlugins.getDomain() + "740d8887298a4b969d5ab01d862cd5fc.jpg",
            RxHttpPlugins.getDomain() + "73e89b8fdf664f6cb98bc8e22dc7c03a.jpg",
            RxHttpPlugins.getDomain() + "80d0b461e6844f37afd8a20d06ecbf31.jpg",
            RxHttpPlugins.getDomain() + "f261eff0555a4d04883f9f827680a891.jpg"
        )

        val pictureAdapter = HomePictureAdapter()
        pictureAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            onPictureItemClick(pictureAdapter, data, baseQuickAdapter, view, position)
        }

        // Two columns, so the four pictures form two rows.
        recycler_picture.layoutManager = GridLayoutManager(mContext, 2)
        recycler_picture.adapter = pictureAdapter

        pictureAdapter.setList(data)

        qib_more_picture.setOnClickListener {
            onMorePictureClick(it)
        }
    }

    private fun onPictureItemClick(
        pictureAdapter: HomePictureAdapter,
        data: ArrayList<String>,
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Follows the emoji pattern: the tapped URL goes along with all four URLs.
        DetailsPictureActivity.launch(mContext, pictureAdapter.getItem(position), data)
    }

    private fun onMorePictureClick(it: View?) {
        requireActivity().startActivity<PictureActivity>()
    }

    private fun onMoreCopywritingClick(view: View) {
        val activity = activity
        // Switches to the category tab only when the host is MainActivity; in any other host the
        // button does nothing.
        if (activity is MainActivity) {
            activity.selectClassifyTab()
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()

        // Returns when nothing is pending, so an ad close after a direct launch, or with no tap at
        // all, opens nothing.
        if (selectedText.isEmpty()) return

        // Posted to the view's queue so the launch runs after the ad-closed callback returns.
        recycler_copywriting.post {
            launchCopywriting()
        }
    }

    private fun launchCopywriting() {
        CopywritingActivity.launch(mContext, selectedText)
        // Reset after the launch so that the next ad close needs a new tap.
        selectedText = ""
    }

}
