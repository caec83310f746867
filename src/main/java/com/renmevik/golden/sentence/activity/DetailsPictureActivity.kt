package com.renmevik.golden.sentence.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renmevik.golden.sentence.App
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.PictureDetailsAdapter
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.hjq.permissions.XXPermissions
import com.renmevik.golden.sentence.util.FileCopier
import kotlinx.android.synthetic.main.activity_details_picture.*
import org.jetbrains.anko.startActivity
import java.io.File
import kotlin.concurrent.thread

@kotlin.Suppress("DEPRECATION")
class DetailsPictureActivity : AdActivity() {

    private lateinit var mAdapter: PictureDetailsAdapter

    private var selectedUrl: String = ""
    private var savePath: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_details_picture
    }

    private fun hasStoragePermission(): Boolean {
        // Either permission is enough: all-files access on newer Android, or legacy write access
        // on older releases.
        return XXPermissions.isGranted(context, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE) ||
                XXPermissions.isGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @SuppressLint("CheckResult")
    private fun requestSave() {
        showLoading("")
        // The image is downloaded into Glide's cache as a file, and that file is copied to
        // savePath, so the stored bytes match the source exactly.
        Glide.with(context)
            .downloadOnly()
            .load(selectedUrl)
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    // The copy runs off the main thread; the loading dialog, the media scan and
                    // the success message go back onto the UI thread once it finishes.
                    thread {
                        FileCopier.copyFile(resource.absolutePath, savePath)
                        runOnUiThread {
                            hideLoading()
                            // Makes the new file visible to the media scanner, so it appears in
                            // galleries.
                            MediaUtils.scanFile(context, savePath)
                            showSaveSuccess(topBar, "保存成功")
                        }
                    }
                }

                // The loading dialog opened in requestSave is closed here as well, so a failed
                // download never leaves it on screen.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    hideLoading()
                    showLoadFailed(topBar, "保存失败")
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    override fun init() {
        topBar.g().setOnClickListener {
            finish()
        }
        showBannerAd(bannerView)
        mAdapter = PictureDetailsAdapter().apply {
            i(R.id.iv_save)
            d0 { _, view, position ->
                if (view.id == R.id.iv_save) {
                    selectedUrl = mAdapter.getItem(position)
                    // Save under the app's directory using the picture's file name
                    savePath = App.getInstance().getSavePath() + selectedUrl.substring(selectedUrl.lastIndexOf("/"))
                    // A file that already exists at the target path counts as saved, so the
                    // picture is not downloaded again.
                    if (File(savePath).exists()) {
                        showSaveSuccess(topBar, "图片已保存")
                    } else {
                        if (hasStoragePermission()) {
                            requestSave()
                        } else {
                            MyPermissionsUtils
                                .requestPermissions(this@DetailsPictureActivity, "用于保存图片。",
                                object : MyPermissionsUtils.PermissionListener {
                                    override fun onGranted() {
                                        requestSave()
                                    }
                                }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
                }
            }
        }
        recycler_picture.layoutManager = LinearLayoutManager(context)
        recycler_picture.adapter = mAdapter

        // Snaps to one picture per page, so a vertical list behaves like a pager.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recycler_picture)

        var selectedPicture = intent.getStringExtra("Picture") ?: ""
        // When no list is passed, the single picture is shown on its own.
        var allPicture = intent.getStringArrayListExtra("PictureAll") ?: arrayListOf(selectedPicture)
        mAdapter.b0(allPicture)
        val selectedIndex = allPicture.indexOf(selectedPicture)
        // The scroll happens only when the selected picture is in the list; indexOf gives -1 when
        // it is not.
        if (selectedIndex in 0 until allPicture.size) {
            recycler_picture.scrollToPosition(selectedIndex)
        }
    }

    companion object {
        fun start(context: Context?, picture: String, pictures: ArrayList<String> = arrayListOf(picture)) {
            if (context != null) context.startActivity<DetailsPictureActivity>(
                "Picture" to picture,
                "PictureAll" to pictures
            )
        }
    }

}
