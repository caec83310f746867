// Stand-in for BaseRecyclerViewAdapterHelper 3's item animation type (not served).
package com.chad.library.adapter.base.animation

import android.animation.Animator
import android.view.View

interface BaseAnimation {
    fun animators(view: View): Array<Animator>
}
