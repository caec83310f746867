/*
 * Splits a picture, given by path in the intent, into a grid of 4, 9 or 16 tiles through
 * NineCropView, and saves the tiles. Saving takes several steps: the save button asks for
 * write-storage permission, a grant shows a full-screen ad, and onAdClosed then starts saving if
 * the view holds tiles. A loading indicator is shown before each load or re-split and is hidden by
 * whichever of the three view callbacks fires. Saving runs on a worker thread and finishes the
 * activity once the loop over the tiles ends.
 */
package com.renmevik.golden.sentence.activity

import android.Manifest
import android.content.Context
import android.widget.Toast
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.util.BitmapSaver
import com.renmevik.golden.sentence.view.NineCropView
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import kotlinx.android.synthetic.main.activity_nine_crop.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class NineCropActivity : AdActivity() {

    override fun onAdClosed() {
        super.onAdClosed()
        // When the ad closes while the view has no tiles, for example after a failed load, no save
        // starts.
        if (nine_crop.bitmaps.isEmpty()) {
            return
        }
        // Posting to the top bar defers saving to a later pass of the UI message queue instead of
        // running it inside the ad-close callback.
        topBar.post { startSaving() }
    }

    override fun init() {
        val picture = intent.getStringExtra("Picture")
        if (picture.isNullOrEmpty()) {
            finish()
            return
        }
        topBar.setTitle("九宫格切图")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("保存", R.id.top_bar_right_btn)
            .setOnClickListener {
                MyPermissionsUtils.requestPermissions(this, "用于保存九宫格切图。",
                    object : MyPermissionsUtils.PermissionListener {
                        override fun onGranted() {
                            // Saving starts once the ad has been closed
                            showFullScreenAd()
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        showLoading("")
        // Registered before setPicturePath so that the outcome of the first load is reported here.
        nine_crop.setCallback(object : NineCropView.Callback {
            override fun onSucceed() {
                hideLoading()
            }

            override fun onLoadFailed() {
                hideLoading()
                showErrorTip(topBar, "图片有误")
            }

            override fun onCropFailed() {
                hideLoading()
                showErrorTip(topBar, "切图失败")
            }
        })
        nine_crop.setPicturePath(picture)
        // Each change re-splits the picture with the chosen tile count, and the loading shown here
        // is hidden by the callback above.
        rg_crop.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rb_four -> {
                    showLoading("")
                    nine_crop.setNum(4)
                }
                R.id.rb_nine -> {
                    showLoading("")
                    nine_crop.setNum(9)
                }
                R.id.rb_sixteen -> {
                    showLoading("")
                    nine_crop.setNum(16)
                }
            }
        }

        showBannerAd(bannerView)
    }

    private fun startSaving() {
        showLoading("正在保存")
        thread {
            // The view's tile list is read from the worker thread, and the tiles are saved one by
            // one in list order.
            val bitmaps = nine_crop.bitmaps
            for (bitmap in bitmaps) {
                BitmapSaver.save(mContext, bitmap)
            }
            runOnUiThread {
                hideLoading()
                Toast.makeText(this@NineCropActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_nine_crop

    companion object {

        fun launch(context: Context?, picture: String) {
            context?.startActivity<NineCropActivity>(
                "Picture" to picture
            )
        }

    }
}
