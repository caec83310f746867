@file:JvmName("LoadMoreModuleConfig")

package com.chad.library.adapter.base.module

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView

/**
 * Shared by every caller of getDefaultLoadMoreView(); it starts as a SimpleLoadMoreView instance.
 */
private var defaultLoadMoreView: BaseLoadMoreView =
    SimpleLoadMoreView()

fun getDefaultLoadMoreView(): BaseLoadMoreView {
    // Hands out the shared view itself, so changes to it show for every caller.
    return defaultLoadMoreView
}
