/*
 * Builds a fade-in for an item view by animating alpha linearly from the given start value,
 * default 0, to fully opaque.
 */
package com.chad.library.adapter.base.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 渐显
 */
class AlphaInAnimation @JvmOverloads constructor(private val mFrom: Float = 0f) : BaseAnimation {
    override fun animators(view: View): Array<Animator> {
        return arrayOf<Animator>(
            ObjectAnimator.ofFloat(view, "alpha", mFrom, 1f)
        ).apply {
            get(0).apply {
                // A 300 ms linear run, set on the single animator in the array.
                duration = 300
                interpolator = LinearInterpolator()
            }
        }
    }
}
