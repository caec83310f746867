/*
 * VipRetentionDialogActivity shows one VIP offer, received as the intent extra "param_vip_model",
 * under a repeating 60-second countdown. It also has a pay-way radio group, the same agreement
 * consent switch, and a buy button. When a countdown round ends without any purchase attempt or
 * pay-way change, the activity posts EventBusBean(10000) and finishes. Otherwise the countdown
 * restarts. The close button and onExitRequested end through that same dismissWithEvent path.
 * Purchase checks mirror VipPayActivity but read the radio buttons.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.renmevik.golden.sentence.activity.PrivacyActivity
import com.renmevik.golden.sentence.adapter.VipRetentionVipAdapter
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.entity.event.EventBusBean
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsModel
import com.renmevik.golden.sentence.util.ClickFilter
import com.renmevik.golden.sentence.util.SpanUtils
import com.renmevik.golden.sentence.view.BuyTipDialog
import com.renmevik.golden.sentence.view.CustomRadioGroup
import kotlinx.android.synthetic.main.activity_view_retention_vip.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * VIP支付挽留dialog
 */
class VipRetentionDialogActivity : BasePayActivity() {
    /**
     * 60 * 1000 = 60000 ms, so each countdown round lasts one minute.
     */
    private val countDownMillis: Long = 60 * 1000
    /** 是否尝试过购买了  */
    private var hasAttemptedBuy = false

    @SuppressLint("SetTextI18n")
    override fun init() {
        window.attributes = window.attributes.also {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        // Any extra that is not a VipGoodsModel, including null from start(context, null), skips
        // the list setup. No goods are then selected, openVip passes "", and tryBuy ends at the
        // empty-price message.
        when (val vipModel = intent.getSerializableExtra("param_vip_model")) {
            is VipGoodsModel -> setupVipList(listOf(vipModel))
        }
        setupAgreementText()
        // The countdown starts as soon as the screen is initialised.
        startCountDown()
        // Any pay-way change counts as an attempt and keeps the countdown looping.
        rgPayWay.setOnCheckedChangeListener { radioGroup, i -> onPayWayChanged(radioGroup, i) }
    }

    @SuppressLint("SetTextI18n")
    private fun setupVipList(vipModel: List<VipGoodsModel>) {
        rvVipConfig.layoutManager = LinearLayoutManager(mContext)
        val mAdapter = VipRetentionVipAdapter()
        rvVipConfig.adapter = mAdapter
        mAdapter.setList(vipModel)
        mAdapter.setOnItemClickListener { _, view, i -> onVipItemClick(mAdapter, view, i) }
        // The first item is preselected, which is the passed goods because init supplies a
        // one-element list. The button label is built from its zPrice and accName.
        setSelectedGoods(mAdapter.getItem(0))
        openVip.text = "立即${getSelectedGoods()?.zPrice}元购买${getSelectedGoods()?.accName}"
    }

    private fun onVipItemClick(mAdapter: VipRetentionVipAdapter, view: View, i: Int) {
        mAdapter.setSelectedPosition(i)
        // Tapping an item reselects it and rebuilds the label from the new selection.
        setSelectedGoods(mAdapter.getItem(i))
        openVip.text = "立即${getSelectedGoods()?.zPrice}元购买${getSelectedGoods()?.accName}"
    }

    private fun onPayWayChanged(radioGroup: CustomRadioGroup, i: Int) {
        hasAttemptedBuy = true
    }

    private fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        // The leading text toggles buyNow.isSelected, which tryBuy reads as consent.
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                buyNow.isSelected = !buyNow.isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, 2131034228)
            }
        })
        spanUtils.append("《购买协议》").setForegroundColor(ContextCompat.getColor(mContext, 2131034327))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, 2131034327)
                ds.isUnderlineText = false
            }
        })
        buyNow.text = spanUtils.create()
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        // LinkMovementMethod makes the spans clickable, and the transparent highlight hides the
        // tap background.
        buyNow.highlightColor = Color.TRANSPARENT
    }

    fun vipBtnClick(view: View) {
        when (view) {
            openVip -> {
                // The price becomes "" when there are no goods or zPrice is null, so tryBuy's
                // isEmpty check catches it.
                tryBuy(getSelectedGoods()?.zPrice ?: "")
            }
            ivClose -> {
                onExitRequested()
            }
        }
    }

    /**
     * Same check order as the purchase screen. rbWechat.isChecked is passed as the WeChat flag, so
     * false means Alipay.
     */
    private fun tryBuy(vipPrice: String, goods: VipGoodsModel? = getSelectedGoods()) {
        if (ClickFilter.isFastClick()) return
        if (UserManager.getInstance().isVip()) {
            showErrorMessage("您已经是会员了")
            return
        }
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showErrorMessage("请选择支付方式")
            return
        }
        if (vipPrice.isEmpty()) {
            showMessage("会员数据加载失败")
            return
        }
        hasAttemptedBuy = true

        if (buyNow.isSelected) {
            startPay(vipPrice, rbWechat.isChecked, goods)
        } else {
            BuyTipDialog.showDialog(mContext, isDiscountVipGoods(), object : BuyTipDialog.TipListener {
                override fun doBuy() {
                    buyNow.isSelected = true
                    startPay(vipPrice, rbWechat.isChecked, goods)
                }
            })
        }
    }

    /**
     * Each call resets the timer to the full 60000 ms before starting it.
     */
    private fun startCountDown() {
        downTimeView.setDownTime(countDownMillis)
        downTimeView.setDownTimerListener { onCountDownFinished() }
        downTimeView.startDownTimer()
    }

    /**
     * Restarts another full round while an attempt has been recorded. Otherwise the dialog closes
     * itself.
     */
    private fun onCountDownFinished() {
        if (hasAttemptedBuy) {
            startCountDown()
        } else {
            dismissWithEvent()
        }
    }


    /**
     * Stops the timer, then posts event 10000 to EventBus subscribers, then finishes.
     */
    private fun dismissWithEvent() {
        downTimeView.cancelDownTimer()
        EventBus.getDefault().post(EventBusBean(10000))
        finish()
    }

    /**
     * This screen ignores refresh types.
     */
    override fun onRefreshData(type: Int) {
    }

    override fun getPageType(): Int = PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type

    companion object {
        fun start(context: Context, model: VipGoodsModel?) {
            // The model may be null, and it is passed through as the extra unchanged.
            context.startActivity<VipRetentionDialogActivity>("param_vip_model" to model)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(2130772016, 2130772015)
    }

    override fun getTopBarView(): View = topBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(2130772014, 2130772016)

    }

    override fun getLayoutId(): Int = 2131427373

    override fun onExitRequested() {
        // Exit requests skip any further retention step and close through the countdown's
        // dismissal path.
        dismissWithEvent()
    }


}
