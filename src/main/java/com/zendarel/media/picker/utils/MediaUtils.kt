package com.zendarel.media.picker.utils

import android.content.Context
import android.media.MediaScannerConnection

object MediaUtils {

    /** Asks the media scanner to index the file, so galleries list it. */
    @JvmStatic
    fun scanFile(context: Context, path: String) {
        // A null MIME type lets the scanner work it out from the file; with no callback, the
        // caller never hears when indexing ends.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
