/*
 * Pages through a list of picture URLs one item at a time and lets the user save or share the
 * current picture as a local .gif file. A tap on save or share stores the button id in actionId,
 * the URL in currentPicture and the target file in savePath. These fields carry the request
 * through a possible permission prompt into shareOrSave. shareOrSave downloads the picture with
 * Glide, copies it on a background thread and finishes on the UI thread. A file that already
 * exists is reused: save only reports it, and share sends it straight away.
 */
package com.renmevik.golden.sentence.activity

import android.Manifest
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renmevik.golden.sentence.App
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.adapter.EmojiDetailsAdapter
import com.renmevik.golden.sentence.util.FileCopier
import com.renmevik.golden.sentence.util.ShareUtils
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

import java.io.File
import kotlin.concurrent.thread

class DetailsEmojiActivity : AdActivity() {

    private lateinit var adapter: EmojiDetailsAdapter

    private var currentPicture = ""
    private var savePath = ""
    /**
     * -1 means no pending action, so the when blocks on actionId match no branch; every finished
     * or rejected request sets it back to -1.
     */
    private var actionId = -1

    override fun getLayoutId(): Int = R.layout.activity_details_emoji

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        showBannerAd(findViewById(R.id.bannerView))

        adapter = EmojiDetailsAdapter().apply {
            addChildClickViewIds(R.id.qtv_save, R.id.qtv_share)
            setOnItemChildClickListener { _, view, position ->
                actionId = view.id
                currentPicture = getItem(position)
                // Local copy of the picture, named after its URL path
                savePath = "${App.getInstance().getSaveDirectory()}${currentPicture.substring(currentPicture.indexOf("/"))}.gif"
                if (!isInsideSaveDirectory(savePath)) {
                    when (actionId) {
                        R.id.qtv_save -> {
                            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片失效，保存失败")
                        }
                        R.id.qtv_share -> {
                            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片失效，分享失败")
                        }
                    }
                    actionId = -1
                    return@setOnItemChildClickListener
                }
                when (actionId) {
                    R.id.qtv_save -> {
                        if (File(savePath).exists()) {
                            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片已保存")
                        } else {
                            // Either the manage or the write storage permission is enough. Without
                            // one, shareOrSave runs only from the onGranted callback.
                            if (hasStoragePermission()) {
                                shareOrSave()
                            } else {
                                MyPermissionsUtils.requestPermissions(this@DetailsEmojiActivity, "用于保存图片。", object : MyPermissionsUtils.PermissionListener {
                                    override fun onGranted() {
                                        shareOrSave()
                                    }
                                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }

                        }
                    }
                    R.id.qtv_share -> {
                        if (File(savePath).exists()) {
                            ShareUtils.shareImage(mContext, savePath)
                        } else {
                            if (hasStoragePermission()) {
                                shareOrSave()
                            } else {
                                MyPermissionsUtils.requestPermissions(this@DetailsEmojiActivity, "用于分享图片。", object : MyPermissionsUtils.PermissionListener {
                                    override fun onGranted() {
                                        shareOrSave()
                                    }
                                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            }

                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_emoji).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler_emoji).adapter = adapter
        // Snapping stops each fling on a single item, so one picture is shown at a time.
        PagerSnapHelper().also {
            it.attachToRecyclerView(findViewById(R.id.recycler_emoji))
        }
        val pictureAll = intent.getStringArrayListExtra("PictureAll") ?: arrayListOf()
        adapter.setList(pictureAll)
        // indexOf gives -1 when the extra is missing or not in the list. The range check then
        // skips the scroll and leaves the first item in view.
        val firstIndex = pictureAll.indexOf(intent.getStringExtra("Picture"))
        if (firstIndex in (0 until pictureAll.size)) {
            findViewById<RecyclerView>(R.id.recycler_emoji).scrollToPosition(firstIndex)
        }

    }

    /**
     * canonicalFile resolves "." and ".." segments before the compare. The trailing separator
     * keeps a sibling such as "/save2/x" from matching a base of "/save". Any exception while
     * resolving the paths counts as outside.
     */
    private fun isInsideSaveDirectory(path: String): Boolean {
        return try {
            val base = File(App.getInstance().getSaveDirectory()).canonicalFile
            val target = File(path).canonicalFile
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            target.path.startsWith(prefix)
        } catch (e: Exception) {
            false
        }
    }

    private fun hasStoragePermission(): Boolean {
        return XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)
                || XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Reads currentPicture, savePath and actionId only when the Glide callbacks run, so it relies
     * on the click handler having set them. The loading indicator is hidden in both the success
     * and the failure callback.
     */
    private fun shareOrSave() {
        showLoading("")
        Glide.with(mContext).downloadOnly().also {
            it.load(currentPicture).also {
                it.into(object : CustomTarget<File>() {
                    override fun onResourceReady(f: File, transition: Transition<in File>?) {
                        // The copy runs off the main thread. The indicator, the tip and the share
                        // intent go back through runOnUiThread because they touch views.
                        thread {
                            FileCopier.copyFile(f.absolutePath, savePath)
                            runOnUiThread {
                                hideLoading()
                                // The file goes to MediaUtils.scanFile before it is shared or
                                // reported as saved.
                                MediaUtils.scanFile(mContext, savePath)
                                when (actionId) {
                                    R.id.qtv_save -> {
                                        showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "保存成功")
                                    }
                                    R.id.qtv_share -> {
                                        ShareUtils.shareImage(mContext, savePath)
                                    }
                                }
                                actionId = -1
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // A failed download shows the same failure tip as the path check, chosen by
                    // the pending action, and then clears it.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        hideLoading()
                        when (actionId) {
                            R.id.qtv_save -> {
                                showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片失效，保存失败")
                            }
                            R.id.qtv_share -> {
                                showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "图片失效，分享失败")
                            }
                        }
                        actionId = -1
                    }
                })
            }
        }
    }

    private fun onBackClick(v: View) {
        finish()
    }

    companion object {
        /**
         * path selects the starting page and paths is the full list that is paged; a null context
         * launches nothing.
         */
        fun start(context: Context?, path: String, paths: ArrayList<String>) {
            if (context == null) return
            context.startActivity<DetailsEmojiActivity>("Picture" to path,"PictureAll" to paths)
        }
    }
}
