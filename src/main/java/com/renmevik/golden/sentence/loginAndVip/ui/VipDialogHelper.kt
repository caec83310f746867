package com.renmevik.golden.sentence.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.renmevik.golden.sentence.R

/**
 * The VIP card the server offers, shown over the main screen.
 */
object VipDialogHelper {

    interface VipDialogListener {
        fun onOpenVipCenter()
    }

    /** Tapping the card closes the dialog and hands over to the listener; the close button only closes it. */
    fun show(context: Context, drawable: Drawable, listener: VipDialogListener) {
        // The caller loads the card picture; this only shows it.
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_vip_card)
        val card = dialog.findViewById<ImageView>(R.id.iv_vip_card)
        card.setImageDrawable(drawable)
        card.setOnClickListener {
            // Dismissed first, so the dialog does not stay over the screen the listener opens.
            dialog.dismiss()
            listener.onOpenVipCenter()
        }
        dialog.findViewById<ImageView>(R.id.iv_vip_card_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
