// Stand-in for the puzzle library's PuzzleUtils (not served): the layouts on offer and one by type, size and theme.
package com.xiaopo.flying.puzzle

import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout

object PuzzleUtils {

    /** Type 0 is a slanted layout, any other a straight one. */
    @JvmStatic
    fun getPuzzleLayout(type: Int, pieceSize: Int, themeId: Int): PuzzleLayout =
        if (type == 0) NumberSlantLayout(pieceSize, themeId) else NumberStraightLayout(pieceSize, themeId)

    @JvmStatic
    fun getAllPuzzleLayouts(): MutableList<PuzzleLayout> {
        val layouts = arrayListOf<PuzzleLayout>()
        for ((count, themes) in NumberStraightLayout.ROWS) {
            themes.indices.mapTo(layouts) { NumberStraightLayout(count, it) }
        }
        for (count in NumberSlantLayout.PIECE_COUNTS) {
            (0 until NumberSlantLayout.THEME_COUNT).mapTo(layouts) { NumberSlantLayout(count, it) }
        }
        return layouts
    }
}
