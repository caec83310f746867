// Stand-in for BaseRecyclerViewAdapterHelper 3's item animation type (not served).
package com.chad.library.adapter.base.b

import android.animation.Animator
import android.view.View

interface b {
    fun a(view: View): Array<Animator>
}
