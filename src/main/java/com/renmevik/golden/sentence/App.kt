/*
 * Application that stores itself in a companion field during onCreate, so getInstance and
 * getContext can reach it from anywhere, then sets up NetworkConfig and LitePal; it also copies
 * text to the clipboard and creates the save folder.
 */
package com.renmevik.golden.sentence

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import com.renmevik.golden.sentence.util.NetworkConfig
import org.litepal.LitePal
import java.io.File

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Reading instance before this line throws UninitializedPropertyAccessException, because
        // the field is lateinit.
        instance = this
        NetworkConfig.setup(this)
        LitePal.initialize(this)
    }

    fun copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text))
    }

    /** The public pictures folder the app saves into, without a trailing slash. */
    fun getSaveDirectory(): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name))
        // The result of mkdirs is not checked, so the path is returned whether the folder already
        // existed, was made, or could not be made.
        dir.mkdirs()
        return dir.absolutePath
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        @JvmStatic
        fun getContext(): Context = instance
    }
}
