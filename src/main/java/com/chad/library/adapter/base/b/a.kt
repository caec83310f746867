package com.chad.library.adapter.base.b

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 渐显
 */
class a @JvmOverloads constructor(private val a: Float = 0f) : b {
    /**
     * Fades from the constructor's starting alpha up to fully opaque; with the default of 0 the
     * view starts invisible.
     */
    override fun a(view: View): Array<Animator> {
        return arrayOf<Animator>(
            ObjectAnimator.ofFloat(view, "alpha", a, 1f)
        ).apply {
            get(0).apply {
                duration = 300
                interpolator = LinearInterpolator()
            }
        }
    }
}
