/*
 * Shows the about page: a top bar whose back button calls onBackPressed, a fixed version string,
 * and customer service details only when a shared flag asks for them.
 */
package com.renmevik.golden.sentence.activity

import android.annotation.SuppressLint
import android.view.View
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.base.BaseActivity
import com.renmevik.golden.sentence.data.HuaweiStatusMessages
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * 关于我们
 * */
class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton()
            .setOnClickListener { onBackPressed() }

        tv_app_version.text = "V2.5"

        // The flag controls both visibility and text. When it is off, both views are GONE, so they
        // take no space and their text is never set.
        if (HuaweiStatusMessages.showCustomerService) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text = "客服QQ: ${HuaweiStatusMessages.customerServiceQq}"
            tv_service_des.text =
                "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }
}
