/*
 * Shows an order page in a WebView and sends Alipay links to the external Alipay app. When the
 * user comes back from that app, a dialog appears, and either of its buttons closes the screen
 * with RESULT_OK. The page can also close the screen with the same result through the payBridge
 * interface. The awaitingPayReturn flag links openAlipay to onResume, so the dialog only appears
 * after a launch that succeeded.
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
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.base.BaseActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@SuppressLint("all")
class AliPayActivity : BaseActivity() {
    /**
     * Set only after startActivity succeeds in openAlipay; onResume reads it and clears it, so one
     * launch gives at most one dialog.
     */
    private var awaitingPayReturn = false

    override fun init() {
        val orderUrl = intent.getStringExtra(EXTRA_ORDER_URL)
        // With a null or empty order URL the screen closes before any UI is set up, and no result
        // is set.
        if (orderUrl.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("确认订单")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<WebView>(R.id.webView).apply {
            val webSettings =settings
            //设置使用够执行javascript脚本
            webSettings.javaScriptEnabled = true
            //设置字符集
            webSettings.defaultTextEncodingName = "UTF-8"
            //让javascript可以自动打开windows 默认为false
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webChromeClient = object : WebChromeClient(){
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    if(newProgress==100){
                        hideLoading()
                    }
                }
            }
            webViewClient = object : WebViewClient(){
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    // Any certificate error cancels the load, so a page with a bad certificate is
                    // not shown.
                    handler?.cancel()
                }
                override fun shouldOverrideUrlLoading(
                    webView: WebView?,
                    webResourceRequest: WebResourceRequest
                ): Boolean {
                    val url = webResourceRequest.url.toString()
                    // Both checks look for a substring anywhere in the URL, so an https link whose
                    // text includes "alipay" also goes to openAlipay and not to the WebView. Since
                    // "https" contains "http", the second test already covers both. Every branch
                    // returns true, so the WebView never handles a navigation by itself; URLs that
                    // match neither test are dropped.
                    if (url.contains("alipays:") || url.contains("alipay")) {
                        openAlipay(url)
                        return true
                    } else if (url.contains("http") || url.contains("https")) {
                        findViewById<WebView>(R.id.webView).loadUrl(url)
                        return true
                    }
                    return true
                }
            }
        }
        // Registered before the first loadUrl, because a page only sees an interface added with
        // addJavascriptInterface from its next load on.
        initWebBridge()
        println("orderUrl=${orderUrl}")
        findViewById<WebView>(R.id.webView).loadUrl(orderUrl)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alipay
    }

    /**
     * Lets the order page close this screen once it is done (payBridge.close()), with the same result
     * as the answer after a return from Alipay.
     */
    private fun initWebBridge() {
        findViewById<WebView>(R.id.webView).addJavascriptInterface(object {
            @JavascriptInterface
            fun close() = runOnUiThread {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }, "payBridge")
    }

    private fun openAlipay(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
            // Set after startActivity, so when no app can handle the intent the exception skips
            // this line, the flag stays false and only the install tip shows.
            awaitingPayReturn = true
        } catch (e: Exception) {
            e.printStackTrace()
            showTip(findViewById<QMUITopBarLayout>(R.id.topBar),"请先安装支付宝，再发起支付")
        }
    }

    override fun onResume() {
        super.onResume()
        if (awaitingPayReturn) {
            // Cleared before the dialog is shown, so later resumes don't open it again.
            awaitingPayReturn = false
            showPayResultDialog()
        }
    }

    private fun showPayResultDialog() {
        val dialog = Dialog(this, R.style.dialogFullStyle)
        // The dialog can't be dismissed by back or by an outside tap; the user has to press one of
        // its two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_vip_pay_result)
        // "Paid" and "unpaid" share this listener, so the result is RESULT_OK either way and
        // doesn't tell which one was pressed.
        val onClickListener = View.OnClickListener {
            dialog.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_unpaid).setOnClickListener(onClickListener)
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_paid).setOnClickListener(onClickListener)
        dialog.show()
    }

    companion object {
        private const val EXTRA_ORDER_URL = "OrderUrl"

        /**
         * Builds the launch intent; the order URL is read back under EXTRA_ORDER_URL in init.
         */
        fun createIntent(context: Context?, orderUrl: String): Intent {
            return Intent(context, AliPayActivity::class.java).apply {
                putExtra(EXTRA_ORDER_URL, orderUrl)
            }
        }
    }
}
