/*
 * Builds a photo collage from picked media. The intent supplies a layout type, piece count, theme
 * id and media list, which select a PuzzleLayout for the puzzle view. Each image is loaded through
 * Glide into a PieceLoadTarget, and the targets fill one shared list that goes to the view once it
 * reaches the layout's area count. Saving needs the write permission and then runs through
 * onAdClosed, called directly when ads are off or after the full-screen ad closes. It renders the
 * view into a bitmap and writes it off the main thread.
 */
package com.renmevik.golden.sentence.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.ad.AdConfig
import com.renmevik.golden.sentence.util.BitmapSaver
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.xiaopo.flying.puzzle.PuzzleLayout
import com.xiaopo.flying.puzzle.PuzzleUtils
import kotlinx.android.synthetic.main.activity_jigsaw.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import kotlin.concurrent.thread

class JigsawActivity : AdActivity() {

    /**
     * Set in init before any load starts; the load targets read areaCount from it.
     */
    private lateinit var mPuzzleLayout: PuzzleLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_jigsaw
    }

    override fun init() {
        topBar.setTitle("拼图")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightTextButton("保存", R.id.menu_ic_save).setOnClickListener {
            MyPermissionsUtils.requestPermissions(this, "用于保存拼图。",
                object : MyPermissionsUtils.PermissionListener {
                    override fun onGranted() {
                        // onAdClosed() saves the puzzle
                        if (AdConfig.adDisabled) {
                            onAdClosed()
                        } else {
                            showFullScreenAd()
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        val type = intent.getIntExtra("Type", -1)
        val pieceSize = intent.getIntExtra("PieceSize", -1)
        val themeId = intent.getIntExtra("ThemeId", -1)
        val models = intent.getParcelableArrayListExtra<MediaModel>("MediaModel")
        // -1 is the default for a missing int extra, so a missing value or an empty media list
        // closes the screen.
        if (models.isNullOrEmpty() || type == -1 || pieceSize == -1 || themeId == -1) {
            finish()
            return
        }
        mPuzzleLayout = PuzzleUtils.getPuzzleLayout(type, pieceSize, themeId)
        puzzle_view.setPuzzleLayout(mPuzzleLayout)

        // Posting delays loading until the view has been attached and laid out.
        puzzle_view.post {
            loadBitmaps(models)
        }

        showBannerAd(bannerView)
    }

    private fun loadBitmaps(models: ArrayList<MediaModel>) {
        showLoading("正在加载图片...")
        // One list is shared by every target, so the pieces arrive in load-completion order rather
        // than in the order of models.
        val bitmaps = ArrayList<Bitmap>()
        models.forEach {
            Glide.with(this).asBitmap().load(it.path).into(PieceLoadTarget(bitmaps, this))
        }
    }

    private fun savePuzzle() {
        puzzle_view.clearHandling()
        puzzle_view.invalidate()
        // The bitmap matches the view's current size; at 1080 by 1080 with four bytes per pixel
        // that is 4,665,600 bytes.
        val bitmap = Bitmap.createBitmap(
            puzzle_view.width,
            puzzle_view.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        puzzle_view.draw(canvas)
        showLoading("正在保存")
        thread {
            BitmapSaver.save(context, bitmap)
            runOnUiThread {
                hideLoading()
                // The screen closes after saving, so each collage is saved once.
                toast("保存成功~")
                finish()
            }
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting runs the save on a later pass of the UI thread instead of inside the ad
        // callback.
        topBar.post {
            savePuzzle()
        }
    }

    class PieceLoadTarget(
        private val bitmaps: ArrayList<Bitmap>,
        private val activity: JigsawActivity
    ) : CustomTarget<Bitmap>() {

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            bitmaps.add(resource)
            // With three areas, the third result to arrive hands all pieces to the view; with
            // fewer models than areas this is never reached.
            if (bitmaps.size == activity.mPuzzleLayout.areaCount) {
                activity.hideLoading()
                activity.puzzle_view.addPieces(bitmaps)
            }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            // A failed load still adds a placeholder, so the count can reach areaCount.
            val emptyBp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_empty)
            bitmaps.add(emptyBp)
            if (bitmaps.size == activity.mPuzzleLayout.areaCount) {
                activity.hideLoading()
                activity.puzzle_view.addPieces(bitmaps)
            }
        }

    }

    companion object {
        /**
         * The extras keys here must match those read in init.
         */
        fun start(context: Context?, type: Int, size: Int, themeId: Int, model: ArrayList<MediaModel>) {
            if (context != null) context.startActivity<JigsawActivity>(
                "Type" to type,
                "PieceSize" to size,
                "ThemeId" to themeId,
                "MediaModel" to model
            )
        }
    }

}
