package com.renmevik.golden.sentence.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView that reports each finished page load. JavaScript is on, as the bundled pages are filled
 * in through their script functions.
 */
class PageWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private var onPageFinished: ((String?) -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        // Setting another webViewClient later drops the page-finished listener.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // url may be null; the listener is passed it as given.
                onPageFinished?.invoke(url)
            }
        }
    }

    fun setOnPageFinishedListener(listener: (String?) -> Unit) {
        onPageFinished = listener
    }
}
