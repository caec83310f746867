/*
 * Previews the pictures passed in the intent joined into one row or one column, and on save draws
 * them into a single bitmap that BitmapSaver writes out. init reads the list, wires the top bar
 * and the radio group, and builds the column preview first. Each preview builder decodes bitmaps
 * on a background thread and adds scaled ImageViews on the UI thread. Save runs only after storage
 * permission is granted and passes through onAdClosed, either straight away when ads are disabled
 * or once the full-screen ad closes. save decodes every file again and reads rb_splicing_h to
 * choose the direction.
 */
package com.renmevik.golden.sentence.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout

import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.ad.AdConfig
import com.renmevik.golden.sentence.util.BitmapSaver
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.android.synthetic.main.activity_splicing.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import kotlin.concurrent.thread

class SplicingActivity : AdActivity() {
    companion object {
        fun start(context: Context?, picture: ArrayList<MediaModel>) {
            // The list travels under the key "Picture", the same key init reads back.
            context?.startActivity<SplicingActivity>("Picture" to picture)
        }
    }

    private lateinit var pictureList: ArrayList<MediaModel>

    override fun getLayoutId(): Int {
        return R.layout.activity_splicing
    }

    /**
     * Posting to topBar defers save to a later pass of the main thread's queue rather than running
     * it inside the ad or permission callback.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        topBar.post { save() }
    }

    override fun init() {
        // A missing extra becomes an empty list, and an empty list finishes at once, so every
        // later method can assume at least one picture.
        pictureList = intent.getParcelableArrayListExtra("Picture") ?: arrayListOf()
        if (pictureList.isEmpty()) {
            finish()
            return
        }
        topBar.run {
            setTitle("图片拼接")
            addLeftBackImageButton()
                .setOnClickListener {
                    finish()
                }
            addRightTextButton("保存", R.id.topBar)
                .setOnClickListener {
                    MyPermissionsUtils.requestPermissions(this@SplicingActivity, "用于保存拼接的图片。", object : MyPermissionsUtils.PermissionListener {
                        override fun onGranted() {
                            // With ads disabled, onAdClosed is called directly, so both branches
                            // end in the same save path.
                            if (AdConfig.adDisabled) {
                                onAdClosed()
                            } else {
                                showFullScreenAd()
                            }
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
        }
        initSplicingV()
        rg_splicing.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_splicing_h -> initSplicingH()
                R.id.rb_splicing_v -> initSplicingV()
            }
        }
        showBannerAd(bannerView)
    }

    private fun initSplicingH() {
        sv_splicing.visibility = View.GONE
        hsv_splicing.visibility = View.VISIBLE

        sv_splicing.scrollTo(0, 0)
        hsv_splicing.scrollTo(0, 0)
        // the row is already filled with every picture
        val count = ll_splicing_h.childCount
        // Switching back to a layout that is already built only toggles visibility and scroll. A
        // partial count, such as 2 of 3, clears the row and rebuilds it from scratch.
        if (count == pictureList.size) return
        ll_splicing_h.removeAllViews()
        showLoading("")
        thread {
            // each picture in the row is half the screen height tall
            val height = (QMUIDisplayHelper.getScreenHeight(this@SplicingActivity) / 2f)
            pictureList.forEach {
                // Decoding happens on the worker thread, and a fixed drawable resource stands in
                // whenever loadBitmap returns null.
                var bitmap = BitmapSaver.loadBitmap(it.path)
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(resources, 2131558451)
                }
                runOnUiThread {
                    val imageView = ImageView(this@SplicingActivity)
                    imageView.layoutParams =
                        LinearLayout.LayoutParams(WRAP_CONTENT, height.toInt())
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    // The scale matches the bitmap's height to the row height. For example, a
                    // screen 2000 px tall gives a height of 1000, and a 400×500 bitmap gets scale
                    // 2 and becomes 800×1000.
                    val scale = height / bitmap.height.toFloat()
                    val matrix: Matrix = Matrix()
                    matrix.postScale(scale, scale)
                    bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                    imageView.setImageBitmap(bitmap)
                    ll_splicing_h.addView(imageView)
                }
            }
            // This runnable is posted after every per-picture runnable, so the queue runs it only
            // once the last view has been added.
            runOnUiThread {
                hideLoading()
            }
        }
    }

    private fun initSplicingV() {
        sv_splicing.visibility = View.VISIBLE
        hsv_splicing.visibility = View.GONE

        sv_splicing.scrollTo(0, 0)
        hsv_splicing.scrollTo(0, 0)
        // the column is already filled with every picture
        val count = ll_splicing_v.childCount
        if (count == pictureList.size) return
        ll_splicing_v.removeAllViews()
        showLoading("")
        thread {
            // Every picture in the column is scaled to the full screen width.
            val width = QMUIDisplayHelper.getScreenWidth(this@SplicingActivity).toFloat()
            pictureList.forEach {
                var bitmap = BitmapSaver.loadBitmap(it.path)
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(resources, 2131558451)
                }
                runOnUiThread {
                    val imageView = ImageView(this@SplicingActivity)
                    imageView.layoutParams =
                        LinearLayout.LayoutParams(width.toInt(), WRAP_CONTENT)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    // For example, a screen 1080 px wide and a 540×300 bitmap give scale 2, so the
                    // bitmap becomes 1080×600.
                    val scale = width / bitmap.width.toFloat()
                    val matrix = Matrix()
                    matrix.postScale(scale, scale)
                    bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                    imageView.setImageBitmap(bitmap)
                    ll_splicing_v.addView(imageView)
                }
            }
            runOnUiThread {
                hideLoading()
            }
        }

    }

    private fun save() {
        showLoading("正在保存")
        thread {
            val bitmapList = arrayListOf<Bitmap>()
            var spliceWidth = 0
            var spliceHeight = 0
            pictureList.forEach {
                try {
                    // The original file is decoded again, so the output keeps full resolution
                    // instead of the screen-sized preview. If decodeFile yields null, reading its
                    // size throws, the catch below skips that picture, and the remaining pictures
                    // still splice.
                    val temBitmap = BitmapFactory.decodeFile(it.path)
                    var bitmap: Bitmap? = null
                    // the first picture sets the common height (row) or width (column)
                    if (rb_splicing_h.isChecked) {
                        if (spliceHeight == 0) {
                            spliceHeight = temBitmap.height
                        }
                        // For example, a first picture of 1000×800 sets spliceHeight to 800. A
                        // second picture of 600×1200 is scaled to 400×800, which brings
                        // spliceWidth to 1400.
                        bitmap = BitmapSaver.scaleToHeight(temBitmap, spliceHeight)
                        spliceWidth += bitmap.width
                    } else {
                        if (spliceWidth == 0) {
                            spliceWidth = temBitmap.width
                        }
                        bitmap = BitmapSaver.scaleToWidth(temBitmap, spliceWidth)
                        spliceHeight += bitmap.height
                    }
                    bitmapList.add(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Both sizes stay 0 only when no picture decoded, because the first success sets one
            // size and adds to the other.
            if (spliceWidth == 0 || spliceHeight == 0) {
                runOnUiThread {
                    showErrorTip(topBar, "图片错误，保存失败")
                }
                return@thread
            }
            // ARGB_8888 takes 4 bytes per pixel, so a 1400×800 result needs about 4.5 MB.
            val newBitmap = Bitmap.createBitmap(spliceWidth, spliceHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            // pivot is the running offset along the splice axis. Each bitmap starts where the
            // previous one ended, so the pictures touch without gaps.
            var pivot = 0f
            bitmapList.forEach {
                if (rb_splicing_h.isChecked) {
                    canvas.drawBitmap(it, pivot, 0f, null)
                    pivot += it.width
                } else {
                    canvas.drawBitmap(it, 0f, pivot, null)
                    pivot += it.height
                }
            }
            // Success is reported, and the activity finishes, only after the save call returns.
            BitmapSaver.save(this@SplicingActivity, newBitmap)
            runOnUiThread {
                hideLoading()
                toast("保存成功~")
                finish()
            }
        }
    }
}
