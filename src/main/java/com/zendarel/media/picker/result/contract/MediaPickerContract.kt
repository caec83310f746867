/*
 * createIntent copies the parameter's three fields into the extras MediaPickerActivity reads in
 * onCreate. parseResult reads back the extras that activity sets in onDone.
 */
package com.zendarel.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zendarel.media.picker.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult

/** Opens the picker screen with the parameter and turns its answer into a MediaPickerResult. */
class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent =
        Intent(context, MediaPickerActivity::class.java)
            .putExtra(MediaPickerActivity.EXTRA_MIN, input.min)
            .putExtra(MediaPickerActivity.EXTRA_MAX, input.max)
            .putExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, input.requestCode)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        // Leaving by the back button or the top bar's back arrow sets no result, so resultCode is
        // RESULT_CANCELED and intent is null. requestCode then becomes 0, and the result is empty
        // with isPicker false, whatever request was made.
        val data = intent?.getParcelableArrayListExtra<MediaModel>(MediaPickerActivity.EXTRA_DATA)
        val requestCode = intent?.getIntExtra(MediaPickerActivity.EXTRA_REQUEST_CODE, 0) ?: 0
        if (resultCode != Activity.RESULT_OK || data == null) {
            return MediaPickerResult(false, requestCode, arrayListOf())
        }
        return MediaPickerResult(true, requestCode, data)
    }
}
