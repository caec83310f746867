// Stand-in for the puzzle library's PuzzleView (not served): draws one bitmap per area of its layout.
package com.xiaopo.flying.puzzle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

open class PuzzleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var puzzleLayout: PuzzleLayout? = null
    private val pieces = arrayListOf<Bitmap>()
    /** The piece the user touched last, outlined until clearHandling; -1 for none. */
    private var handlingIndex = -1
    private var needDrawLine = false
    private var needDrawOuterLine = false
    private var touchEnable = true
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private val handlingPaint = Paint(linePaint).apply { color = Color.parseColor("#7AACFD") }
    private val emptyPaint = Paint().apply { color = Color.parseColor("#E0E0E0") }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    fun setPuzzleLayout(layout: PuzzleLayout) {
        puzzleLayout = layout
        pieces.clear()
        handlingIndex = -1
        invalidate()
    }

    /** Fills the areas in order, one bitmap each; bitmaps past the last area are not drawn. */
    fun addPieces(bitmaps: List<Bitmap>) {
        pieces.addAll(bitmaps)
        invalidate()
    }

    fun clearHandling() {
        handlingIndex = -1
        invalidate()
    }

    fun setNeedDrawLine(needDrawLine: Boolean) {
        this.needDrawLine = needDrawLine
        invalidate()
    }

    fun setNeedDrawOuterLine(needDrawOuterLine: Boolean) {
        this.needDrawOuterLine = needDrawOuterLine
        invalidate()
    }

    fun setTouchEnable(touchEnable: Boolean) {
        this.touchEnable = touchEnable
    }

    fun setLineColor(color: Int) {
        linePaint.color = color
        invalidate()
    }

    private fun areaPath(area: List<PointF>) = Path().apply {
        area.forEachIndexed { i, p ->
            if (i == 0) moveTo(p.x * width, p.y * height) else lineTo(p.x * width, p.y * height)
        }
        close()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val areas = puzzleLayout?.areas ?: return
        areas.forEachIndexed { i, area ->
            val path = areaPath(area)
            if (i < pieces.size) {
                val bounds = RectF()
                path.computeBounds(bounds, true)
                canvas.save()
                canvas.clipPath(path)
                canvas.drawBitmap(pieces[i], centerCrop(pieces[i], bounds), bounds, bitmapPaint)
                canvas.restore()
            } else {
                canvas.drawPath(path, emptyPaint)
            }
        }
        areas.forEach { area ->
            for (i in area.indices) {
                val a = area[i]
                val b = area[(i + 1) % area.size]
                val outer = (a.x == b.x && (a.x == 0f || a.x == 1f)) || (a.y == b.y && (a.y == 0f || a.y == 1f))
                if (if (outer) needDrawOuterLine else needDrawLine) {
                    canvas.drawLine(a.x * width, a.y * height, b.x * width, b.y * height, linePaint)
                }
            }
        }
        if (handlingIndex in areas.indices) {
            canvas.drawPath(areaPath(areas[handlingIndex]), handlingPaint)
        }
    }

    /** The middle part of the bitmap that has the target's aspect ratio. */
    private fun centerCrop(bitmap: Bitmap, target: RectF): Rect {
        val scale = maxOf(target.width() / bitmap.width, target.height() / bitmap.height)
        val w = (target.width() / scale).toInt()
        val h = (target.height() / scale).toInt()
        val left = (bitmap.width - w) / 2
        val top = (bitmap.height - h) / 2
        return Rect(left, top, left + w, top + h)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnable) return false
        // Touching only picks the area under the finger; the library's PuzzleView also lets the
        // user drag, zoom and swap the pieces.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val areas = puzzleLayout?.areas ?: return false
            handlingIndex = areas.indexOfFirst { contains(it, event.x / width, event.y / height) }
            invalidate()
        }
        return true
    }

    /** Even-odd ray test of a point against an area's polygon. */
    private fun contains(area: List<PointF>, x: Float, y: Float): Boolean {
        var inside = false
        var j = area.size - 1
        for (i in area.indices) {
            val a = area[i]
            val b = area[j]
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside
            j = i
        }
        return inside
    }
}
