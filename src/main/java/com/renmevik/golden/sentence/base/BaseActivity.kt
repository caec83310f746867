package com.renmevik.golden.sentence.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.renmevik.golden.sentence.view.ProgressLoadingDialog

abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    lateinit var mActivity: Activity
    val context: Context get() = this
    private var loadingDialog: ProgressLoadingDialog? = null
    private var swipeStartX = -1f

    protected abstract fun getLayoutId(): Int

    protected abstract fun init()

    /** Runs before super.onCreate, where a splash screen must be installed. */
    protected open fun onInstallSplash() {}

    /** Dark status bar text, for screens with a light top. */
    protected open fun isStatusBarLight(): Boolean = false

    /** Whether a swipe to the right from the left edge closes the screen. */
    protected open fun supportsSwipeBack(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        onInstallSplash()
        super.onCreate(savedInstanceState)
        mContext = this
        mActivity = this
        // The layout is set before init, so init can reach its views.
        setContentView(getLayoutId())
        if (isStatusBarLight()) QMUIStatusBarHelper.setStatusBarLightMode(this)
        init()
    }

    /** A swipe back starts within 24dp of the left edge and must cross a third of the screen. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (supportsSwipeBack()) {
            when (ev.actionMasked) {
                // A touch that starts farther than 24dp from the edge clears the start, so its up
                // event cannot close the screen.
                MotionEvent.ACTION_DOWN -> swipeStartX = if (ev.x < QMUIDisplayHelper.dp2px(this, 24)) ev.x else -1f
                // On a window 1080px wide, the finger must travel more than 360px to the right.
                MotionEvent.ACTION_UP -> if (swipeStartX >= 0 && ev.x - swipeStartX > window.decorView.width / 3f) {
                    swipeStartX = -1f
                    finish()
                    // Returning before super keeps the up event from the views, so no click fires
                    // as the screen closes.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    @JvmOverloads
    fun showLoading(msg: String = "请稍后...") {
        // Any earlier dialog is dismissed first, so only one shows at a time.
        hideLoading()
        loadingDialog = ProgressLoadingDialog(this, msg).apply { show() }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showTip(view: View, msg: String?) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_NOTHING)

    fun showSuccessTip(view: View, msg: String?) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS)

    fun showErrorTip(view: View, msg: String?) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)

    fun showWarningTip(view: View, msg: String?) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_INFO)

    /** The tip is dismissed through the view it is anchored to, after a second and a half. */
    private fun showTip(view: View, msg: String?, iconType: Int) {
        // No tip is shown once the screen is finishing.
        if (isFinishing) return
        val dialog = QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create()
        dialog.show()
        // Dismissed only if nothing else closed it within the 1.5 seconds.
        view.postDelayed({ if (dialog.isShowing) dialog.dismiss() }, 1500)
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        hideLoading()
        super.onDestroy()
    }
}
