/*
 * Base page that inflates the layout getLayoutId names without attaching it to the container and
 * keeps the attached Context in mContext. It calls initViews once the view exists, so subclasses
 * can touch views and mContext there.
 */
package com.renmevik.golden.sentence.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
}
