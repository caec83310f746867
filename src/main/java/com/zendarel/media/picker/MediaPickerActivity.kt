/*
 * onCreate reads the limits from the launching Intent and builds the top bar and grid. It then
 * loads images at once, or after the read permission is granted. medias holds the loaded paths and
 * selected holds positions into it, so the cell badges and the returned list both come from these
 * two lists. onItemClick changes selected and refreshes the grid and the count on the done button.
 */
package com.zendarel.media.picker

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.renmevik.golden.sentence.R
import com.zendarel.media.picker.model.MediaModel
import java.io.File

/**
 * Shows the device's images in a grid; the user picks between min and max of them and "完成"
 * returns them in the order they were picked. Leaving any other way returns no result.
 */
class MediaPickerActivity : AppCompatActivity() {

    /**
     * Defaults that hold only until onCreate replaces them with the Intent's extras, which fall
     * back to the same values when absent.
     */
    private var min = 1
    private var max = 1
    private var requestCode = 0
    private val medias = arrayListOf<MediaModel>()
    /** Positions in medias, in the order they were picked. */
    private val selected = arrayListOf<Int>()
    private lateinit var doneButton: Button
    private val adapter = MediaAdapter()

    /**
     * From TIRAMISU on, image access is granted through READ_MEDIA_IMAGES; earlier levels use
     * READ_EXTERNAL_STORAGE.
     */
    private val readPermission: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_picker)
        min = intent.getIntExtra(EXTRA_MIN, 1)
        max = intent.getIntExtra(EXTRA_MAX, 1)
        requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0)

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("选择图片")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // updateDoneText needs doneButton, so it can only run after this assignment.
        doneButton = topBar.addRightTextButton("完成", R.id.media_picker_done)
        doneButton.setOnClickListener { onDone() }
        updateDoneText()

        val recycler = findViewById<RecyclerView>(R.id.recycler_media)
        recycler.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        recycler.adapter = adapter

        if (ContextCompat.checkSelfPermission(this, readPermission) == PackageManager.PERMISSION_GRANTED) {
            loadMedias()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(readPermission), PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSION_REQUEST) return
        // An empty grantResults, as when the prompt is interrupted, counts as a denial, and the
        // grid then stays empty.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedias()
        } else {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show()
        }
    }

    /** Newest first; rows whose file is gone are skipped. */
    private fun loadMedias() {
        // Cleared first so that a second load does not list images twice.
        medias.clear()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            while (cursor.moveToNext()) {
                val path = cursor.getString(dataColumn)
                if (!path.isNullOrEmpty() && File(path).exists()) {
                    medias.add(MediaModel(path))
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun onItemClick(position: Int) {
        // remove takes the value here, not an index. With selected [5, 2, 9], tapping cell 2
        // leaves [5, 9], and cell 9's badge drops from 3 to 2.
        if (selected.contains(position)) {
            selected.remove(position)
        } else if (selected.size >= max) {
            Toast.makeText(this, "最多只能选择${max}张图片", Toast.LENGTH_SHORT).show()
            return
        } else {
            selected.add(position)
        }
        // The numbers shown on the picked cells shift when one is removed, so every cell rebinds.
        adapter.notifyItemRangeChanged(0, medias.size)
        updateDoneText()
    }

    private fun updateDoneText() {
        doneButton.text = "完成(${selected.size}/$max)"
    }

    private fun onDone() {
        // min is checked only here, so the count may sit below it while the user is picking.
        if (selected.size < min) {
            Toast.makeText(this, "请至少选择${min}张图片", Toast.LENGTH_SHORT).show()
            return
        }
        // Positions become models in pick order, so the result lists the first tapped image first.
        val data = selected.mapTo(ArrayList()) { medias[it] }
        // requestCode is echoed back so that the caller's contract can tell which request this
        // answers.
        setResult(RESULT_OK, Intent()
            .putExtra(EXTRA_REQUEST_CODE, requestCode)
            .putParcelableArrayListExtra(EXTRA_DATA, data))
        finish()
    }

    private inner class MediaAdapter : RecyclerView.Adapter<MediaAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.iv_media)
            val check: TextView = view.findViewById(R.id.tv_media_check)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media_picker, parent, false)
            // Square cells: the grid's width shared by the columns.
            view.layoutParams.height = parent.width / SPAN_COUNT
            val holder = Holder(view)
            view.setOnClickListener {
                // The position is read at click time, not captured at bind, because a holder is
                // reused for other rows. NO_POSITION means the holder has no current row.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick(position)
            }
            return holder
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            Glide.with(this@MediaPickerActivity).load(medias[position].path).centerCrop().into(holder.image)
            // indexOf gives -1 for an unpicked cell, which hides the badge; a picked cell shows
            // its order counted from 1.
            val index = selected.indexOf(position)
            holder.check.visibility = if (index >= 0) View.VISIBLE else View.GONE
            holder.check.text = (index + 1).toString()
        }

        override fun getItemCount(): Int = medias.size
    }

    companion object {
        const val EXTRA_MIN = "media_picker_min"
        const val EXTRA_MAX = "media_picker_max"
        const val EXTRA_REQUEST_CODE = "media_picker_request_code"
        const val EXTRA_DATA = "media_picker_data"
        /**
         * The number of columns in the grid, and also the divisor for the cell height.
         */
        private const val SPAN_COUNT = 4
        /**
         * Tags this screen's permission request so that onRequestPermissionsResult can pick out
         * its answer.
         */
        private const val PERMISSION_REQUEST = 100
    }
}
