package com.renmevik.golden.sentence.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.renmevik.golden.sentence.R

/**
 * Asks a non-member who leaves a VIP page to stay: staying closes the dialog, leaving also tells the
 * listener, which then closes the page.
 */
object RetentionDialogHelper {

    interface RetentionListener {
        fun exitDialog()
    }

    @JvmStatic
    fun show(context: Context, retentionListener: RetentionListener) {
        val dialog = Dialog(context, R.style.Theme_Dialog_Custom_Style)
        dialog.setContentView(R.layout.dialog_vip_retention)
        // Neither back nor a tap outside closes it, so the user must choose to stay or leave.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(R.id.tvStay).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tvLeave).setOnClickListener {
            // Dismissed before the listener runs, so the dialog is gone before the page closes.
            dialog.dismiss()
            retentionListener.exitDialog()
        }
        dialog.show()
    }
}
