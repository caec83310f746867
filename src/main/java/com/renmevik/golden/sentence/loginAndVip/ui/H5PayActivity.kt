/*
 * Loads an order page in a WebView and hands payment-scheme links to an outside app with
 * ACTION_VIEW intents, using the payType extra to pick the WeChat or Alipay handling. Callers
 * build the launch intent with createIntent, and init finishes at once when no OrderUrl is given.
 * Once an outside app starts, launchedExternal is set, and the next onResume clears it and shows a
 * non-cancellable dialog that ends the activity with RESULT_OK. A loading indicator is shown
 * before the first load and hidden when progress reaches 100.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.base.BaseActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import kotlinx.android.synthetic.main.activity_h5pay.*

/**
 * Shows an H5 payment page and hands WeChat / Alipay links over to the payment apps.
 */
@SuppressLint("all")
class H5PayActivity : BaseActivity() {

    // Stays "wxpay" when the PayType extra is absent, and any other value takes the Alipay branch
    // in shouldOverrideUrlLoading.
    private var payType: String = "wxpay"
    // Set only after startActivity returns without throwing, so a failed launch shows a tip and
    // does not trigger the result dialog on resume.
    private var launchedExternal = false

    override fun getLayoutId(): Int {
        return R.layout.activity_h5pay
    }

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        // A null or empty URL finishes before any view or WebView setup is done.
        if (orderUrl.isNullOrEmpty()) {
            finish()
            return
        }
        intent.getStringExtra("PayType")?.let {
            payType = it
        }
        topBar.setTitle("确认订单").setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        // The button finishes this activity through ThrottleClickListener, which ignores taps that
        // come within 200 ms of the last accepted one.
        val closeButton = topBar.addLeftImageButton(R.drawable.ic_baseline_feedback_24, R.id.top_bar_right_share_container)
        closeButton.setOnClickListener(
            ThrottleClickListener(
                closeButton, 200, this
            )
        )
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The indicator is hidden only at exactly 100, so a page that never finishes
                // loading keeps it visible.
                if (newProgress == 100) {
                    hideLoading()
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                if (payType == "wxpay") {
                    if (url.startsWith("weixin://")) {
                        startWeChat(url)
                    } else {
                        // Other pages are loaded with a Referer header
                        val extraHeaders = HashMap<String, String>()
                        extraHeaders["Referer"] = "https://www.merchant.example/"
                        webView.loadUrl(url, extraHeaders)
                    }
                } else {
                    // In the Alipay branch, http(s) URLs load in place, and any other scheme is
                    // dropped by returning true without loading it.
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        startAlipay(url)
                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        webView.loadUrl(url)
                    } else {
                        return true
                    }
                }
                // Returning true on every path keeps the WebView from navigating by itself, so
                // every load goes through the explicit loadUrl calls above.
                return true
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling stops the load of any page that has a certificate error.
                handler?.cancel()
            }
        }
        showLoading()
        println("orderUrl=$orderUrl")
        webView.loadUrl(orderUrl)
    }

    private fun startAlipay(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            mActivity.startActivity(intent)
            launchedExternal = true
        } catch (e: Exception) {
            e.printStackTrace()
            showTip(topBar, "请先安装支付宝，再发起支付")
        }
    }

    private fun startWeChat(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            mActivity.startActivity(intent)
            launchedExternal = true
        } catch (e: Exception) {
            e.printStackTrace()
            showTip(topBar, "请先安装微信，再发起支付")
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the payment app: ask the user about the payment result
        if (launchedExternal) {
            // The flag is cleared before the dialog is shown, so later resumes do not show it
            // again.
            launchedExternal = false
            showPaymentDialog()
        }
    }

    private fun showPaymentDialog() {
        val dialog = Dialog(mActivity, R.style.bottom_dialog)
        // With both flags off, the dialog can be closed only through its two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_payment_confirm)
        // Both buttons share this listener, so the caller gets RESULT_OK whichever one is tapped.
        val click = View.OnClickListener {
            dialog.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_unpaid).setOnClickListener(click)
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_paid).setOnClickListener(click)
        dialog.show()
    }

    companion object {
        fun createIntent(context: Context?, orderUrl: String, payType: String): Intent {
            return Intent(context, H5PayActivity::class.java).apply {
                // These keys must match the ones read in init.
                putExtra("PayType", payType)
                putExtra("OrderUrl", orderUrl)
            }
        }
    }

}
