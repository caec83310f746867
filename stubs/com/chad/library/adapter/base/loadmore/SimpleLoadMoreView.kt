// Stand-in for BaseRecyclerViewAdapterHelper 3's simple load-more view (not served).
package com.chad.library.adapter.base.loadmore

/**
 * Unlike the library's, this one inflates no view.
 */
class SimpleLoadMoreView : BaseLoadMoreView()
