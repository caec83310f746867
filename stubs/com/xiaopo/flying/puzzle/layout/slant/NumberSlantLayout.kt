// Stand-in for the puzzle library's NumberSlantLayout (not served): theme 0 slants side by side, 1 stacked.
package com.xiaopo.flying.puzzle.layout.slant

import android.graphics.PointF
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout

class NumberSlantLayout(pieceCount: Int, val theme: Int) : SlantPuzzleLayout() {

    override val areas: List<List<PointF>> = slantStrips(pieceCount, theme == 0)

    companion object {
        /** Piece counts that have slanted layouts, each with the two themes. */
        val PIECE_COUNTS = 2..3
        const val THEME_COUNT = 2
    }
}
