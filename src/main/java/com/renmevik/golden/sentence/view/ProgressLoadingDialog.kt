/*
 * Shows a screen-wide loading dialog with a tip line, closable by back or outside taps only when
 * isCancelable is true.
 */
package com.renmevik.golden.sentence.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.renmevik.golden.sentence.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class ProgressLoadingDialog(
    var mContext: Context,
    private var tipsContent: String = "请稍后...",
    private var isCancelable: Boolean? = false
) :
    Dialog(mContext, R.style.loading_dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress_loading)
        window?.attributes?.width = QMUIDisplayHelper.getScreenWidth(mContext)
        // Comparing with true makes a null isCancelable behave like false.
        setCanceledOnTouchOutside(isCancelable == true)
        setCancelable(isCancelable == true)
        findViewById<TextView>(R.id.tvTipsContent).text = tipsContent
    }
}
