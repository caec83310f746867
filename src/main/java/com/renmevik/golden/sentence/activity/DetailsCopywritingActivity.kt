/*
 * Shows one piece of text with an optional cover image, both passed in as intent extras, and lets
 * the user copy or share the text. start puts the values into the "Picture" and "Content" extras,
 * and init reads them back. init closes the screen at once when the content is empty. When the
 * picture is empty it hides the cover; otherwise it loads the cover with Glide and opens it in
 * DetailsPictureActivity when tapped. The copy and share handlers both read the content field that
 * init sets.
 */
package com.renmevik.golden.sentence.activity

import android.content.Context
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.renmevik.golden.sentence.App
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.ad.AdActivity
import com.renmevik.golden.sentence.util.ShareUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class DetailsCopywritingActivity : AdActivity() {

    /**
     * init sets this before it attaches any listener, so the click handlers never read it
     * uninitialised.
     */
    private lateinit var content: String

    override fun getLayoutId(): Int = R.layout.activity_details_copywriting

    override fun init() {
        val picture = intent.getStringExtra("Picture") ?: ""
        content = intent.getStringExtra("Content") ?: ""
        if (content.isEmpty()) {
            finish()
            // Returning right after finish keeps the views from being bound and the banner ad from
            // loading for an empty text.
            return
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        if (picture.isEmpty()) {
            findViewById<QMUIRadiusImageView2>(R.id.qiv2_cover).visibility = View.GONE
        } else {
            Glide.with(mContext).load(picture).also {
                it.into(findViewById<QMUIRadiusImageView2>(R.id.qiv2_cover))
            }
            findViewById<QMUIRadiusImageView2>(R.id.qiv2_cover).setOnClickListener { onCoverClick(picture, it) }
        }
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<QMUIAlphaTextView>(R.id.qtv_copy).setOnClickListener { onCopyClick(it) }
        findViewById<QMUIAlphaTextView>(R.id.qtv_share).setOnClickListener { onShareClick(it) }
        showBannerAd(findViewById(R.id.bannerView))
    }


    private fun onBackClick(v: View) {
        finish()
    }

    private fun onCoverClick(picture: String, v: View) {
        DetailsPictureActivity.launch(mContext, picture)
    }

    private fun onCopyClick(v: View) {
        App.getInstance().copyToClipboard(content)
    }

    private fun onShareClick(v: View) {
        ShareUtils.shareText(mContext, content)
    }

    companion object {
        fun start(context: Context?, picture: String, content: String) {
            // A null context is ignored silently, so nothing is launched.
            if (context == null) return
            context.startActivity<DetailsCopywritingActivity>("Picture" to picture, "Content" to content)
        }
    }
}
