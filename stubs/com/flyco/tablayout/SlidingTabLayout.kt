// Stand-in for FlycoTabLayout's SlidingTabLayout (not served): a scrolling row of page titles that follows a ViewPager.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val tabs = LinearLayout(context)
    private var viewPager: ViewPager? = null

    /** The selected tab, which is the pager's current page. */
    var currentTab = 0
        private set

    init {
        isHorizontalScrollBarEnabled = false
        addView(tabs)
    }

    /** One tab per page of the pager's adapter, titled by its page title; a tap turns the pager. */
    fun setViewPager(vp: ViewPager) {
        viewPager = vp
        tabs.removeAllViews()
        // A pager without an adapter leaves no tabs here, while FlycoTabLayout throws
        // IllegalStateException instead.
        val adapter = vp.adapter ?: return
        val padding = (16 * resources.displayMetrics.density).toInt()
        for (i in 0 until adapter.count) {
            tabs.addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setPadding(padding, 0, padding, 0)
                setOnClickListener { vp.currentItem = i }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(vp.currentItem)
    }

    fun getTitleView(tab: Int): TextView = tabs.getChildAt(tab) as TextView

    private fun select(position: Int) {
        currentTab = position
        for (i in 0 until tabs.childCount) {
            getTitleView(i).setTextColor(if (i == position) Color.BLACK else Color.GRAY)
        }
        val tab = tabs.getChildAt(position) ?: return
        smoothScrollTo(tab.left - (width - tab.width) / 2, 0)
    }
}
