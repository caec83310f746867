package com.renmevik.golden.sentence.util

import java.io.File
import java.io.IOException

object FileCopier {

    /** Copies source to target, creating target's folders; false when the copy failed. */
    @JvmStatic
    fun copyFile(source: String, target: String): Boolean {
        return try {
            // A missing source also throws an IOException, so it too returns false.
            File(source).copyTo(File(target), overwrite = true)
            true
        } catch (e: IOException) {
            false
        }
    }
}
