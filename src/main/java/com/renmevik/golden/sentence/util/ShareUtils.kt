package com.renmevik.golden.sentence.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Hands text or a picture to another app through the system share chooser. */
object ShareUtils {

    @JvmStatic
    fun shareText(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        startChooser(context, intent)
    }

    /** The picture goes out as a content Uri from the app's FileProvider, with read access granted. */
    @JvmStatic
    fun shareImage(context: Context, path: String) {
        // The authority must match the FileProvider the manifest declares, and path must lie under
        // its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startChooser(context, intent)
    }

    private fun startChooser(context: Context, intent: Intent) {
        val chooser = Intent.createChooser(intent, "分享到")
        // startActivity from a non-Activity context throws unless the chooser starts a new task.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
