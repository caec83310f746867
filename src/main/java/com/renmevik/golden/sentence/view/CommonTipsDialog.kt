/*
 * Shows a generic two-button prompt whose title, body, button labels and button colors are all
 * configurable. The constructor stores the values, and onCreate inflates the layout, sets the
 * width, blocks back and outside dismissal, then applies the texts and click handlers. Each button
 * first calls its listener callback with this dialog and then dismisses it. showDialog mirrors the
 * constructor defaults for one-call use.
 */
package com.renmevik.golden.sentence.view

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renmevik.golden.sentence.R

import org.jetbrains.anko.textColor

/**
 * The two color parameters are color resource ids, not color ints; they are resolved through
 * ContextCompat when the view is filled.
 */
class CommonTipsDialog(
    context: Context,
    private var title: String = "提示",
    private var content: String,
    private var leftText: String = "取消",
    private var leftTextColor: Int = R.color.black,
    private var rightText: String = "确认",
    private var rightTextColor: Int = R.color.black,
    private var mListener: TipListener?
) : Dialog(context, R.style.Theme_Dialog_Custom_Style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tip)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initViewAndData()
    }

    private fun initViewAndData() {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvLeftBtn).text = leftText
        findViewById<TextView>(R.id.tvLeftBtn).textColor = ContextCompat.getColor(context, leftTextColor)
        findViewById<TextView>(R.id.tvRightBtn).text = rightText
        findViewById<TextView>(R.id.tvRightBtn).textColor = ContextCompat.getColor(context, rightTextColor)

        findViewById<TextView>(R.id.tvLeftBtn).setOnClickListener {
            // The callback gets this dialog before dismiss runs, so it can still read it; a null
            // listener makes both buttons only close.
            mListener?.doLeftEvent(this)
            this.dismiss()
        }
        findViewById<TextView>(R.id.tvRightBtn).setOnClickListener {
            mListener?.doRightEvent(this)
            this.dismiss()
        }
    }

    interface TipListener {
        /**
         * Has an empty default, so implementers need only supply doRightEvent.
         */
        fun doLeftEvent(dialog: CommonTipsDialog) {}
        fun doRightEvent(dialog: CommonTipsDialog)
    }

    companion object {
        /**
         * Because content has no default but follows a defaulted title, callers that skip title
         * must pass content and listener by name.
         */
        fun showDialog(
            context: Context,
            title: String = "提示",
            content: String,
            leftText: String = "取消",
            leftTextColor: Int = R.color.black,
            rightText: String = "确认",
            rightTextColor: Int = R.color.black,
            listener: TipListener?
        ) {
            val dialog = CommonTipsDialog(
                context,
                title,
                content,
                leftText,
                leftTextColor,
                rightText,
                rightTextColor,
                listener
            )
            dialog.show()
        }
    }

    private fun setWidth() {
        val windowManager = window?.windowManager
        val defaultDisplay = windowManager?.defaultDisplay
        val layoutParams = window?.attributes

        val size = Point()
        defaultDisplay?.getSize(size)
        // Same sizing as the purchase dialog: 75% of display width, e.g. 720 px gives 540 px.
        layoutParams?.width = (size.x * 0.75).toInt()
        window?.attributes = layoutParams
    }
}
