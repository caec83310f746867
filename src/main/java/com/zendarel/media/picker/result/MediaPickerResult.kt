package com.zendarel.media.picker.result

import com.zendarel.media.picker.model.MediaModel

/** The picker's answer: isPicker is false when the user left without picking. */
class MediaPickerResult(
    val isPicker: Boolean,
    val requestCode: Int,
    val data: ArrayList<MediaModel>
) {
    val firstPath: String
        get() = data.firstOrNull()?.path ?: ""

    val pathData: ArrayList<String>
        get() = data.mapTo(ArrayList()) { it.path }
}
