// Stand-in for the puzzle library's PuzzleLayout (not served): a layout is a list of areas in the unit square.
package com.xiaopo.flying.puzzle

import android.graphics.PointF

abstract class PuzzleLayout {

    /** Each area as a polygon inside the unit square, corners in drawing order. */
    abstract val areas: List<List<PointF>>

    val areaCount: Int
        get() = areas.size
}
