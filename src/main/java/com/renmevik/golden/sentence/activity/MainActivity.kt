/*
 * Hosts four fragments in a non-swipeable pager driven by a bottom tab segment. For users who are
 * not VIP, it also fetches a VIP card config and shows its image in a dialog. init builds the tabs
 * first, then the pager, then starts the VIP check. The tab order in initTabs and the fragment
 * order in initPager must match index for index, and selectClassifyTab depends on index 1 being
 * the classify page.
 */
package com.renmevik.golden.sentence.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.FragmentAdapter
import com.renmevik.golden.sentence.base.BaseFragment
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.fragment.ClassifyFragment
import com.renmevik.golden.sentence.fragment.HomeFragment
import com.renmevik.golden.sentence.fragment.ToolsFragment
import com.renmevik.golden.sentence.loginAndVip.model.VipCardConfigModel
import com.renmevik.golden.sentence.loginAndVip.ui.MineFragment
import com.renmevik.golden.sentence.loginAndVip.ui.VipCenterActivity
import com.renmevik.golden.sentence.loginAndVip.ui.VipDialogHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun init() {
        // Plays the right-in and left-out transition when this screen opens.
        overridePendingTransition(R.anim.right_in, R.anim.left_out)

        initTabs()
        initPager()
        checkVipCard()

        showBannerAd(findViewById<FrameLayout>(R.id.bannerView))
    }

    private fun initPager() {
        // The order here must match the tabs added in initTabs: home 0, classify 1, tools 2, mine
        // 3.
        val fragments = ArrayList<BaseFragment>().apply {
            add(HomeFragment())
            add(ClassifyFragment())
            add(ToolsFragment())
            add(MineFragment())
        }

        findViewById<QMUIViewPager>(R.id.pager).adapter =
            FragmentAdapter(supportFragmentManager, fragments)
        // A limit equal to the fragment count (4) keeps every page alive once it has been created.
        findViewById<QMUIViewPager>(R.id.pager).offscreenPageLimit = fragments.size
        // Passing false keeps the tabs built in initTabs instead of generating them from adapter
        // titles.
        findViewById<QMUITabSegment>(R.id.tabs).setupWithViewPager(findViewById<QMUIViewPager>(R.id.pager), false)

    }

    private fun initTabs() {
        // Swiping is disabled, so pages change only through the tabs or selectClassifyTab.
        findViewById<QMUIViewPager>(R.id.pager).setSwipeable(false)
        // The same 10sp size, converted to pixels, is used for both normal and selected text.
        val sizePx = QMUIDisplayHelper.sp2px(this, 10)
        val tabBuilder = findViewById<QMUITabSegment>(R.id.tabs).tabBuilder().apply {
            setSelectedIconScale(1f)
            setTextSize(sizePx, sizePx)
            // Normal text is gray and selected text is blue; the icons keep their own colors
            // because dynamic icon tinting is off.
            setColor(Color.parseColor("#ACACAC"), Color.parseColor("#86B2F9"))
            setDynamicChangeIconColor(false)
            skinChangeWithTintColor(false)
        }

        val tab1 =
            createTab(tabBuilder, R.mipmap.ic_tab_home, R.mipmap.ic_tab_home_selected, "首页")
        val tab2 =
            createTab(tabBuilder, R.mipmap.ic_tab_class, R.mipmap.ic_tab_class_selected, "分类")

        val tab3 =
            createTab(tabBuilder, R.mipmap.ic_tab_tool, R.mipmap.ic_tab_tool_selected, "工具")
        val tab4 =
            createTab(tabBuilder, R.mipmap.ic_tab_mine, R.mipmap.ic_tab_mine_selected, "我的")
        findViewById<QMUITabSegment>(R.id.tabs).addTab(tab1)
        findViewById<QMUITabSegment>(R.id.tabs).addTab(tab2)
        findViewById<QMUITabSegment>(R.id.tabs).addTab(tab3)
        findViewById<QMUITabSegment>(R.id.tabs).addTab(tab4)

        findViewById<QMUITabSegment>(R.id.tabs).notifyDataChanged()
    }

    /**
     * One builder is shared: each call overwrites the drawables and text before building. Each tab
     * therefore keeps the common styling from initTabs, and build must finish before the next call
     * changes the builder.
     */
    private fun createTab(
        builder: QMUITabBuilder, normalDrawableRes: Int, selectedDrawableRes: Int, text: String
    ): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalDrawableRes))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawableRes))
        builder.setText(text)
        return builder.build(this)
    }

    private fun onVipCardLoaded(model: VipCardConfigModel) {
        // Only a response with code 200 and a non-empty image URL goes on to show the dialog.
        if (model.code != 200) {
            return
        }

        if (model.obj.imageUrl.isNullOrEmpty()) {
            return
        }

        // The dialog appears only after Glide has finished loading the image. onLoadCleared
        // releases nothing because the drawable belongs to the dialog.
        Glide.with(mContext).load(model.obj.imageUrl)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable, transition: Transition<in Drawable>?
                ) {
                    VipDialogHelper.show(
                        mContext, resource, object : VipDialogHelper.VipDialogListener {
                            override fun onOpenVipCenter() {
                                VipCenterActivity.start(mContext)
                            }
                        }
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * VIP users skip the request entirely.
     */
    private fun checkVipCard() {
        if (UserManager.getInstance().isVip()) {
            return
        }

        RxHttp.postForm("api/vip/queryVipCardConfig")
            .add("key", "YOUR_APP_KEY")
            .asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe { onVipCardLoaded(it) }
    }

    /**
     * Index 1 is the classify page. The call does nothing if that page is already showing, and
     * otherwise jumps there without smooth scrolling.
     */
    fun selectClassifyTab() {
        if (findViewById<QMUIViewPager>(R.id.pager).currentItem == 1) {
            return
        }

        findViewById<QMUIViewPager>(R.id.pager).setCurrentItem(1, false)
    }
}
