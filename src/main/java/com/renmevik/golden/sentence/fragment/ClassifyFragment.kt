/*
 * Shows every category from ClassifyModel.load() in a two-column grid and opens the chosen one
 * when its icon is tapped. Titles in one fixed set open MenuActivity, and 爱情 and 伤感 open
 * CopywritingActivity at once. Any other title is stored in selectedTitle and first shows a
 * full-screen ad; onAdClosed then opens CopywritingActivity with that title.
 */
package com.renmevik.golden.sentence.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.activity.CopywritingActivity
import com.renmevik.golden.sentence.activity.MenuActivity
import com.renmevik.golden.sentence.ad.AdFragment
import com.renmevik.golden.sentence.entity.ClassifyModel
import kotlinx.android.synthetic.main.fragment_classify.*

/**
 * 文案分类
 */
class ClassifyFragment : AdFragment() {

    // Title of the last tapped category, read later by onAdClosed; it keeps its value after a
    // launch.
    private var selectedTitle: String = ""
    private lateinit var mAdapter: CategoryAdapter

    override fun getLayoutId(): Int = R.layout.fragment_classify

    override fun initViews() {
        topBar.setTitle("文案分类")

        mAdapter = CategoryAdapter()
        // Only taps on the iv_classify icon reach the child listener, not taps elsewhere in the
        // cell.
        mAdapter.addChildClickViewIds(R.id.iv_classify)
        mAdapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            onCategoryClick(baseQuickAdapter, view, position)
        }
        recycler_classify.layoutManager = GridLayoutManager(mContext, 2)
        (recycler_classify.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_classify.adapter = mAdapter
    }

    private fun onCategoryClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = mAdapter.getItem(position)

        selectedTitle = item.title
        // Example: 国学 goes to MenuActivity, 爱情 goes to CopywritingActivity, and 诗歌 goes to the ad
        // first.
        if (selectedTitle in arrayOf("人物专栏", "句子大全", "国学", "朋友圈","短信", "签名语录")) {
            MenuActivity.launch(mContext, selectedTitle)
        } else if (selectedTitle in arrayOf("爱情", "伤感")) {
            CopywritingActivity.launch(mContext, selectedTitle)
        } else {
            // the category is opened once the ad is closed
            showFullScreenAd()
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting puts the launch on the view's message queue, so it runs after the current
        // callback has finished.
        topBar.post {
            launchCopywriting()
        }
    }

    private fun launchCopywriting() {
        CopywritingActivity.launch(mContext, selectedTitle)
    }

    private class CategoryAdapter :
        BaseQuickAdapter<ClassifyModel, BaseViewHolder>(R.layout.item_classify, ClassifyModel.load()) {
        override fun convert(holder: BaseViewHolder, item: ClassifyModel) {
            holder.setImageResource(R.id.iv_classify, item.icon)
            holder.setText(R.id.tv_classify, item.title)
        }

    }

}
