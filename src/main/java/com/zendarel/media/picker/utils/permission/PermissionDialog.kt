/*
 * The layout is set in init, before setTitle or setMessage can look up its text views. The window
 * is pinned to the top at full width and cannot be cancelled, so the caller must dismiss it.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.renmevik.golden.sentence.R

/** The explanation shown at the top of the screen while the system permission prompt is up. */
class PermissionDialog(context: Context) : Dialog(context, R.style.loading_dialog) {

    init {
        setContentView(R.layout.dialog_permission)
        window?.setGravity(Gravity.TOP)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
    }

    /**
     * Overridden so the title goes into the layout's text view instead of the dialog window's own
     * title.
     */
    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.tv_permission_title).text = title
    }

    fun setMessage(message: CharSequence?) {
        findViewById<TextView>(R.id.tv_permission_message).text = message
    }
}
