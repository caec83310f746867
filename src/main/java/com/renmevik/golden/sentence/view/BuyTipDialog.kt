/*
 * Shows a purchase confirmation dialog that cannot be dismissed by back press or outside taps,
 * with a tappable agreement link. onCreate inflates the layout, sizes the window, then wires the
 * text and buttons. The open button calls the listener's doBuy and then dismisses, while cancel
 * only dismisses. showDialog is the one-call entry point that builds and shows it.
 */
package com.renmevik.golden.sentence.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.activity.PrivacyActivity
import com.renmevik.golden.sentence.util.SpanUtils

class BuyTipDialog(context: Context, private val isAutoRenew: Boolean, private var mListener: TipListener?) : Dialog(context, R.style.Theme_Dialog_Custom_Style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip_buy)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Must run after setContentView, since the findViewById lookups below need the inflated
        // layout.
        initEvent()
    }

    private fun initEvent() {
        setProtocolStyle()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            this.dismiss()
        }
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener {
            // doBuy runs while the dialog is still showing; with a null listener the tap only
            // closes it.
            mListener?.doBuy()
            this.dismiss()
        }
    }

    private fun setProtocolStyle() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.main_green))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(context, 2)
            }

            // Overriding updateDrawState replaces ClickableSpan's default link look, keeping green
            // text but removing the underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.main_green)
                ds.isUnderlineText = false
            }
        })
        findViewById<TextView>(R.id.tvContent).text = spanUtils.create()
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and a transparent
        // highlight hides the pressed-state background.
        findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvContent).highlightColor = Color.TRANSPARENT
    }


    companion object {
        fun showDialog(context: Context, isAutoRenew: Boolean, listener: TipListener?) {
            val dialog = BuyTipDialog(context, isAutoRenew, listener)
            dialog.show()
        }
    }

    private fun setWidth() {
        val windowManager = window?.windowManager
        val defaultDisplay = windowManager?.defaultDisplay
        val layoutParams = window?.attributes

        val size = Point()
        defaultDisplay?.getSize(size)
        // Width is 75% of the display width, truncated, e.g. 1080 px gives 810 px; height is left
        // as the window had it.
        layoutParams?.width = (size.x * 0.75).toInt()
        window?.attributes = layoutParams
    }

    interface TipListener {
        fun doBuy()
    }
}
