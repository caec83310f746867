/*
 * Closes the H5 payment activity on click while dropping quick repeat clicks, keeping the time of
 * the last accepted click in the view's long tag.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.view.View
import android.widget.Checkable
import com.renmevik.golden.sentence.util.getViewLongTag
import com.renmevik.golden.sentence.util.setViewLongTag

/**
 * Finishes [activity] on click, ignoring clicks that follow within [interval] ms.
 */
class ThrottleClickListener(
    private val targetView: View,
    private val interval: Long,
    private val activity: H5PayActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val time = System.currentTimeMillis()
        val difference = time - targetView.getViewLongTag()
        // For example, with interval 200 and a stored tag of 1000, a click at 1150 gives 150 and
        // is ignored, while one at 1250 is accepted. Checkable views are never throttled.
        if (difference > interval || targetView is Checkable) {
            targetView.setViewLongTag(time)
            activity.finish()
        }
    }
}
