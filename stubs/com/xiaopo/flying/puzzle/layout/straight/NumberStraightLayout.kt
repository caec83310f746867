// Stand-in for the puzzle library's NumberStraightLayout (not served): straight grids, one per theme.
package com.xiaopo.flying.puzzle.layout.straight

import android.graphics.PointF
import com.xiaopo.flying.puzzle.PuzzleLayout

class NumberStraightLayout(pieceCount: Int, val theme: Int) : PuzzleLayout() {

    /** Rows of equal height, each split into equal cells. */
    override val areas: List<List<PointF>> = ROWS.getValue(pieceCount)[theme].let { rows ->
        rows.indices.flatMap { row ->
            val top = row / rows.size.toFloat()
            val bottom = (row + 1) / rows.size.toFloat()
            (0 until rows[row]).map { cell ->
                val left = cell / rows[row].toFloat()
                val right = (cell + 1) / rows[row].toFloat()
                listOf(PointF(left, top), PointF(right, top), PointF(right, bottom), PointF(left, bottom))
            }
        }
    }

    companion object {
        /** For each piece count, its themes as cells per row. */
        val ROWS: Map<Int, List<IntArray>> = linkedMapOf(
            2 to listOf(intArrayOf(2), intArrayOf(1, 1)),
            3 to listOf(intArrayOf(3), intArrayOf(1, 1, 1), intArrayOf(1, 2), intArrayOf(2, 1)),
            4 to listOf(intArrayOf(2, 2), intArrayOf(1, 3), intArrayOf(3, 1)),
            5 to listOf(intArrayOf(2, 3), intArrayOf(3, 2)),
            6 to listOf(intArrayOf(3, 3), intArrayOf(2, 2, 2)),
            7 to listOf(intArrayOf(2, 3, 2)),
            8 to listOf(intArrayOf(3, 2, 3)),
            9 to listOf(intArrayOf(3, 3, 3))
        )
    }
}
