// Stand-in for the puzzle library's SquarePuzzleView (not served): a PuzzleView that keeps itself square.
package com.xiaopo.flying.puzzle

import android.content.Context
import android.util.AttributeSet

class SquarePuzzleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PuzzleView(context, attrs, defStyleAttr) {

    /** The side is the smaller of the two offered sizes, or the one offered when the other is open. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val side = when {
            MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED -> width
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED -> height
            else -> minOf(width, height)
        }
        setMeasuredDimension(side, side)
    }
}
