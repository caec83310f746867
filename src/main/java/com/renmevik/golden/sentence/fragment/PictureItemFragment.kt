/*
 * Shows picture entries in a three-column grid and reports taps to a listener. The entries are
 * lines read from a text file whose path comes from the fragment arguments. newInstance stores the
 * path under "Picture" and sets the listener on the instance. initViews sets up the adapter, reads
 * the lines on a background thread, then posts them to the adapter on the UI thread. Views are
 * looked up once per id and cached until onDestroyView clears the cache.
 */
package com.renmevik.golden.sentence.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.adapter.PictureAdapter
import com.renmevik.golden.sentence.base.BaseFragment
import com.renmevik.golden.sentence.util.TextFileReader
import kotlin.concurrent.thread

class PictureItemFragment : BaseFragment() {
    /**
     * The callback gets the tapped entry and the same list object that was given to the adapter.
     */
    interface PictureSelectListener {
        fun onPictureSelected(picture: String, pictures: ArrayList<String>)
    }

    private val viewCache = mutableMapOf<Int, View>()

    private var listener: PictureSelectListener? = null

    fun clearViewCache() = viewCache.clear()

    /**
     * If there is no view or the id is not found, this returns null and caches nothing, so a later
     * call tries the lookup again.
     */
    fun getCachedView(@IdRes viewId: Int): View? = viewCache.getOrPut(viewId) { view?.findViewById(viewId) ?: return null }

    companion object {
        fun newInstance(path: String, listener: PictureSelectListener): PictureItemFragment {
            return PictureItemFragment().apply {
                arguments = Bundle().apply { putString("Picture", path) }
                this.listener = listener
            }
        }
    }

    override fun getLayoutId(): Int
        = 2131427406

    override fun initViews() {
        // The background thread fills this list, and the click handler passes it to the listener.
        val pictures = arrayListOf<String>()
        val pictureAdapter = PictureAdapter()
        pictureAdapter.setOnItemClickListener { _, _, position ->
            listener?.onPictureSelected(pictureAdapter.getItem(position), pictures)
        }
        (getCachedView(R.id.recycler_picture) as RecyclerView).layoutManager = GridLayoutManager(mContext, 3)
        (getCachedView(R.id.recycler_picture) as RecyclerView).adapter = pictureAdapter

        // A missing or empty path skips the load and leaves the grid empty.
        arguments?.getString("Picture")?.takeIf { it.isNotEmpty() }?.run {
            // Load the picture list off the main thread, then hand it to the adapter on the UI thread
            thread {
                pictures.addAll(TextFileReader.readLines(mContext, this@run))
                // A fragment detached before the read completes has no activity, and the list is
                // dropped.
                activity?.runOnUiThread {
                    pictureAdapter.setList(pictures)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache drops views from the destroyed hierarchy, so the next view is looked
        // up fresh.
        clearViewCache()
    }
}
