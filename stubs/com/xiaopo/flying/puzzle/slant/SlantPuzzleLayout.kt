// Stand-in for the puzzle library's SlantPuzzleLayout (not served): strips split by slanted lines.
package com.xiaopo.flying.puzzle.slant

import android.graphics.PointF
import com.xiaopo.flying.puzzle.PuzzleLayout

abstract class SlantPuzzleLayout : PuzzleLayout() {

    /**
     * Splits the square into count strips, side by side (vertical) or stacked; each inner line
     * leans by SLANT of the square, so a strip is wider at one end than at the other.
     */
    protected fun slantStrips(count: Int, vertical: Boolean): List<List<PointF>> {
        fun start(i: Int) = if (i == 0 || i == count) i / count.toFloat() else i / count.toFloat() + SLANT
        fun end(i: Int) = if (i == 0 || i == count) i / count.toFloat() else i / count.toFloat() - SLANT
        fun point(along: Float, across: Float) = if (vertical) PointF(along, across) else PointF(across, along)
        return (0 until count).map { i ->
            listOf(point(start(i), 0f), point(start(i + 1), 0f), point(end(i + 1), 1f), point(end(i), 1f))
        }
    }

    private companion object {
        const val SLANT = 0.08f
    }
}
