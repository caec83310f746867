/*
 * Builds a tabbed picture browser from the asset folder picture. Each file there becomes one tab,
 * titled by the file name up to its first dot and backed by a PictureItemFragment. That fragment
 * reports selections back to this activity, which then opens DetailsPictureActivity. The assets
 * are listed on a worker thread, and the adapter and tab strip are attached on the UI thread.
 */
package com.renmevik.golden.sentence.activity

import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.FragmentAdapter
import com.renmevik.golden.sentence.base.BaseFragment
import com.renmevik.golden.sentence.fragment.PictureItemFragment
import kotlinx.android.synthetic.main.activity_picture.*
import kotlin.concurrent.thread

class PictureActivity : AdActivity(), PictureItemFragment.PictureSelectListener {

    override fun init() {
        topBar.setTitle("美图")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        showLoading("")
        thread {
            val tabTitles = ArrayList<String>()
            val fragments = ArrayList<BaseFragment>()
            for (fileName in resources.assets.list("picture") ?: emptyArray<String>()) {
                // For example, "cats.json" gives the tab title "cats".
                tabTitles.add(fileName.substring(0, fileName.indexOf(".")))
                fragments.add(PictureItemFragment.newInstance("picture/$fileName", this))
            }
            runOnUiThread {
                hideLoading()
                qvp_picture.adapter = FragmentAdapter(supportFragmentManager, fragments, tabTitles)
                stl_picture.setViewPager(qvp_picture)
                // Only the title of the tab selected at start is made bold here.
                stl_picture.getTitleView(stl_picture.currentTab).paint.isFakeBoldText = true
            }
        }
    }

    override fun onPictureSelected(path: String, data: ArrayList<String>) {
        DetailsPictureActivity.launch(mContext, path, data)
    }

    override fun getLayoutId(): Int = R.layout.activity_picture
}
