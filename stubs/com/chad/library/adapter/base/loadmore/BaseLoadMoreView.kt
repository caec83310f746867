// Stand-in for BaseRecyclerViewAdapterHelper 3's load-more view type (not served).
package com.chad.library.adapter.base.loadmore

/**
 * This stub declares none of the library's abstract view getters.
 */
abstract class BaseLoadMoreView
