/*
 * Shows one of three documents in a web view, chosen by the int extra type: 0 is the privacy
 * policy, 2 the purchase agreement, and any other value the user agreement. Types other than 0
 * load bundled HTML directly. Type 0 first posts to api/getPolicyInfo and loads the returned page
 * under the RxHttp domain. It falls back to a bundled page on a non-200 code or an error.
 * loadFailed records that fallback, so for type 0 the page-finished listener injects app-specific
 * text only into the bundled page, not into the remote one.
 */
package com.renmevik.golden.sentence.activity

import android.annotation.SuppressLint
import android.content.Context
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdSdkHelper
import com.renmevik.golden.sentence.base.BaseActivity
import com.renmevik.golden.sentence.loginAndVip.model.ChannelIdConfig
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.param.RxHttp

class PrivacyActivity : BaseActivity() {
    private var pageType = 0
    /**
     * Set only by the fallback branches of requestPolicy, and read by the page-finished listener.
     */
    private var loadFailed: Boolean = false

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        pageType = intent.getIntExtra("type", 0)
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Runs after each page load, so the scripts are evaluated against a page that has finished
        // loading.
        webView.setOnPageFinishedListener {
            when (pageType) {
                0 -> {
                    // The privacy page only gets its content injected when the local fallback was loaded
                    if (loadFailed)
                        injectPageContent()

                }
                else -> {
                    injectPageContent()
                }
            }
        }

        when (pageType) {
            0 -> {
                topBar.setTitle("隐私政策")
                requestPolicy()
            }
            2 -> {
                topBar.setTitle("购买协议")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPolicy() {
        showLoading("加载中...")
        val request = RxHttp.postForm("api/getPolicyInfo").apply {
            add("umengid", "com.renmevik.golden.sentence")
            add("channelId", ChannelIdConfig.getValue())
        }
        request
            .asParser(PolicyInfoParser())
            .to(RxLife.toMain(this@PrivacyActivity))
            .subscribe(
                { dataModel ->
                    hideLoading()
                    println("onNext: $dataModel")
                    if (dataModel.code == 200) {
                        // The address is the domain, then "m/", then obj.pageUrl. loadFailed stays
                        // false, so nothing is injected into this page.
                        webView.loadUrl("${RxHttpPlugins.getDomain()}m/${dataModel.obj.pageUrl}")
                    } else {
                        loadFailed = true
                        webView.loadUrl("file:///android_asset/privacy_policy.html")
                    }
                },
                { e ->
                    hideLoading()
                    loadFailed = true
                    e.printStackTrace()
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                }
            )
    }

    /**
     * Each call invokes a page-side JavaScript function by name with one string argument in single
     * quotes. The empty result callbacks discard any return value.
     */
    private fun injectPageContent() {
        webView.evaluateJavascript("setCompany('${this.getString(R.string.package_company)}')") {
        }
        webView.evaluateJavascript("textModify('${this.getString(R.string.app_name)}')") {
        }
        webView.evaluateJavascript("setVipContent('短句文案、优质美图、斗图表情、图片工具、无广告打扰')") {
        }
        // The ad-preference notice is added only when the ad SDK helper reports its notice state
        // as true.
        if (AdSdkHelper.opNoticeState()) {
            webView.evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") {
            }
        }
        // The extra contact line is added only when the channelId string resource equals "xiaomi".
        if ("xiaomi" == this.getString(R.string.channelId)) {
            webView.evaluateJavascript("setQQ('或者添加QQ：123456789与我们取得联系。')") {
            }
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context starts nothing.
            if (context == null) return
            context.startActivity<PrivacyActivity>("type" to type)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_privacy
}
