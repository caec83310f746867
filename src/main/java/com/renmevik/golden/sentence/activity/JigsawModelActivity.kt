/*
 * Lets the user choose one puzzle layout from a three-column grid of every layout that PuzzleUtils
 * provides, then opens the media picker for exactly as many items as that layout has areas. When
 * the picker returns, it hands the layout type, area count, theme and the picked media to
 * JigsawActivity. Item clicks only toggle the adapter's selected position. The next button reads
 * the selection, fills the three puzzle fields and launches the picker. onPickerResult reads those
 * same fields back, so they must be set before the launch.
 */
package com.renmevik.golden.sentence.activity

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.BaseCheckPositionAdapter
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.xiaopo.flying.puzzle.PuzzleLayout
import com.xiaopo.flying.puzzle.PuzzleUtils
import com.xiaopo.flying.puzzle.SquarePuzzleView
import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout

class JigsawModelActivity : AdActivity() {
    /**
     * Assigned only in setupRecycler, which runs from a posted callback rather than directly
     * inside init.
     */
    private lateinit var adapter: PuzzleLayoutAdapter

    /**
     * Set in onNextClick and read back in onPickerResult, with -1 meaning not yet chosen.
     * puzzleType is 0 for slant layouts and 1 for every other layout.
     */
    private var puzzleType = -1
    private var puzzlePieceSize = -1
    private var puzzleThemeId = -1

    override fun getLayoutId(): Int = R.layout.activity_jigsaw_model

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("模板")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackClick(it) }

        puzzleType = -1
        puzzlePieceSize = -1
        puzzleThemeId = -1
        // The next button's listener captures this launcher, so the picker result always comes
        // back through onPickerResult.
        val launcher = registerForActivityResult(MediaPickerContract()) { onPickerResult(it) }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("下一步", 2131231719)
            .setOnClickListener { onNextClick(launcher, it) }
        // Grid setup is queued with post, so it runs on a later pass of the main thread rather
        // than inside init.
        findViewById<RecyclerView>(R.id.recycler_jigsaw).post {
            setupRecycler()
        }

        showBannerAd(findViewById<FrameLayout>(R.id.bannerView))
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onPickerResult(result: MediaPickerResult) {
        // Only a result flagged isPicker continues; any other result leaves this screen open.
        if (result.isPicker) {
            JigsawActivity.start(this, puzzleType, puzzlePieceSize, puzzleThemeId, result.data)
            finish()
        }
    }

    private fun onNextClick(
        launcher: ActivityResultLauncher<MediaPickerParameter>,
        v: View
    ) {
        val item = adapter.selectedItem
        // With no selection, a tip is shown and the picker is not launched.
        if (item == null) {
            showTip(
                findViewById<QMUITopBarLayout>(R.id.topBar),
                "请先选择模板"
            )

            return
        }

        // Only these two layout classes carry a theme; for any other layout, puzzleThemeId keeps
        // its current value.
        if (item is NumberSlantLayout) {
            puzzleThemeId = item.theme
        } else if (item is NumberStraightLayout) {
            puzzleThemeId = item.theme
        }

        // For example, a SlantPuzzleLayout with 3 areas gives puzzleType 0 and puzzlePieceSize 3.
        puzzleType = if (item is SlantPuzzleLayout) 0 else 1

        puzzlePieceSize = item.areaCount

        // min and max are both the area count, so a four-area layout asks for exactly 4 items.
        launcher.launch(
            MediaPickerParameter().min(
                puzzlePieceSize
            ).max(puzzlePieceSize)
        )
    }

    private fun setupRecycler() {
        adapter = PuzzleLayoutAdapter()
        adapter.setOnItemClickListener { adapter, view, position -> this@JigsawModelActivity.onItemClick(adapter, view, position) }

        // Turning off change animations stops a crossfade when a cell's selection styling changes.
        findViewById<RecyclerView>(R.id.recycler_jigsaw).layoutManager = GridLayoutManager(this, 3)
        (findViewById<RecyclerView>(R.id.recycler_jigsaw).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        findViewById<RecyclerView>(R.id.recycler_jigsaw).adapter = adapter
    }

    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>, view: View, position: Int
    ) {
        // Tapping the selected cell again clears the selection to -1; tapping any other cell moves
        // the selection there.
        if (this.adapter.selectedPosition == position) {
            this.adapter.selectedPosition = -1
        } else {
            this.adapter.selectedPosition = position
        }
    }

    /**
     * Backed by the full list from PuzzleUtils.getAllPuzzleLayouts, with no selection at the
     * start.
     */
    private class PuzzleLayoutAdapter :
        BaseCheckPositionAdapter<PuzzleLayout, BaseViewHolder>(
            R.layout.item_puzzle_layout, PuzzleUtils.getAllPuzzleLayouts()
        ) {

        init {
            selectedPosition = -1
        }

        override fun convert(holder: BaseViewHolder, item: PuzzleLayout) {
            val frameLayout = holder.getView<QMUIFrameLayout>(R.id.frameLayout)
            frameLayout.radius = QMUIDisplayHelper.dp2px(context, 5)

            // Each cell draws its layout's inner and outer lines as a static preview with touch
            // turned off.
            val view = holder.getView<SquarePuzzleView>(R.id.jigsaw)
            view.setNeedDrawLine(true)
            view.setNeedDrawOuterLine(true)
            view.setTouchEnable(false)
            view.setPuzzleLayout(item)


            // The selected cell gets a blue fill with white lines, and every other cell gets a
            // light fill with blue lines.
            if (getItemPosition(item) == selectedPosition) {
                frameLayout.setBackgroundColor(Color.parseColor("#7AACFD"))
                view.setLineColor(Color.WHITE)
            } else {
                frameLayout.setBackgroundColor(Color.parseColor("#E0EBFF"))
                view.setLineColor(Color.parseColor("#7AACFD"))
            }
        }
    }
}
