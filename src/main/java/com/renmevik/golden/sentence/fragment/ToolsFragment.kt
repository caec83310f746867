/*
 * Shows a tools screen with three buttons. Crop and splice open the media picker, and jigsaw
 * starts JigsawModelActivity directly. The picker launcher is registered in onAttach, and its
 * result is routed by the request code set at launch. Code 1 opens NineCropActivity with the first
 * picked path, and code 2 opens SplicingActivity with all picked data.
 */
package com.renmevik.golden.sentence.fragment

import android.content.Context
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.IdRes
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.activity.JigsawModelActivity
import com.renmevik.golden.sentence.activity.NineCropActivity
import com.renmevik.golden.sentence.activity.SplicingActivity
import com.renmevik.golden.sentence.base.BaseFragment
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class ToolsFragment : BaseFragment() {
    /**
     * This is assigned in onAttach, which runs before initViews wires the buttons that launch it.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    private val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() = viewCache.clear()
    fun getCachedView(@IdRes viewId: Int): View? = viewCache.getOrPut(viewId) { view?.findViewById(viewId) ?: return null }

    override fun getLayoutId(): Int = 2131427407

    override fun initViews() {
        (getCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("工具")

        (getCachedView(R.id.qib_crop) as QMUIAlphaImageButton).setOnClickListener {
            pickerMedia.launch(MediaPickerParameter().requestCode(1))
        }

        (getCachedView(R.id.qib_splicing) as QMUIAlphaImageButton).setOnClickListener {
            // Allows two to nine picks; request code 2 sends the result to splicing.
            pickerMedia.launch(MediaPickerParameter().min(2).max(9).requestCode(2))
        }

        (getCachedView(R.id.qib_jigsaw) as QMUIAlphaImageButton).setOnClickListener {
            requireActivity().startActivity<JigsawModelActivity>()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Result launchers must be registered before the fragment is started, so registration
        // happens at attach time. Results where nothing was picked are ignored.
        pickerMedia = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                // Request codes other than 1 and 2 fall through with no action.
                when (result.requestCode) {
                    1 -> NineCropActivity.launch(context, result.firstPath)
                    2 -> SplicingActivity.start(context, result.data)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This drops cached views that belong to the destroyed view.
        clearViewCache()
    }
}
