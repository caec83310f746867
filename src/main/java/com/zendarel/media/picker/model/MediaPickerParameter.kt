package com.zendarel.media.picker.model

/**
 * What the picker is asked for: between min and max images (one by default); requestCode comes
 * back with the result so one launcher can serve several callers.
 */
class MediaPickerParameter {
    var min = 1
        private set
    var max = 1
        private set
    var requestCode = 0
        private set

    /**
     * Each setter returns this, e.g. MediaPickerParameter().max(9).requestCode(2).
     */
    fun min(min: Int) = apply { this.min = min }

    fun max(max: Int) = apply { this.max = max }

    fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }
}
