/*
 * VipPayActivity runs the membership purchase screen: a horizontal list of VIP goods, a
 * WeChat/Alipay choice, an agreement line that doubles as a consent switch, and a buy button. Data
 * enters through onRefreshData(10002), which fills the adapter from getVipConfigList. Item taps
 * store the chosen goods in the base class through setSelectedGoods. The openVip button runs
 * tryBuy, which checks its inputs and then calls startPay. buyNow.isSelected serves as the consent
 * flag, and hasAttemptedBuy decides which exit path onExitRequested takes.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.activity.PrivacyActivity
import com.renmevik.golden.sentence.adapter.VipConfigAdapter
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsModel
import com.renmevik.golden.sentence.util.ClickFilter
import com.renmevik.golden.sentence.util.SpanUtils
import com.renmevik.golden.sentence.view.BuyTipDialog
import kotlinx.android.synthetic.main.activity_open_vip.*
import org.jetbrains.anko.startActivity

class VipPayActivity : BasePayActivity() {

    private lateinit var mVipConfigAdapter: VipConfigAdapter
    /**
     * Set only after tryBuy passes every check, and never reset. onExitRequested reads it to
     * choose the discounted retention screen over the generic one.
     */
    private var hasAttemptedBuy = false

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Logged-out users get LoginCodeActivity with isBuy=false instead of this screen.
            if (UserManager.getInstance().isLogin) {
                context.startActivity<VipPayActivity>()
            } else {
                context.startActivity<LoginCodeActivity>("isBuy" to false)
            }
        }
    }

    /**
     * Gives the anonymous RetentionListener a way to reach the base exit. Calling onExitRequested
     * from there would re-enter the override below and show the retention dialog again.
     */
    private fun superOnExitRequested() = super.onExitRequested()

    override fun init() {
        // Stretches the window to full size, since the page type is a dialog type.
        window.attributes = window.attributes.also {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        ivClose.setOnClickListener { onCloseClick(it) }
        tvVipDesc.text = "开通${resources.getString(R.string.app_name)}会员享如下4大权益"
        // WeChat is preselected, so tryBuy's payment-method check passes unless the user changes
        // it.
        ivWechat.isSelected = true
        setupAgreementText()
        setupVipList()
    }

    private fun setupVipList() {
        mVipConfigAdapter = VipConfigAdapter()
        rvVipConfig.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rvVipConfig.adapter = mVipConfigAdapter
        mVipConfigAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            onVipItemClick(
                baseQuickAdapter,
                view,
                i
            )
        }

    }

    private fun onVipItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // The adapter highlight and the base's selected goods are updated together. tryBuy's
        // default argument and onExitRequested both read the base's selected goods.
        mVipConfigAdapter.setSelectedPosition(i)
        setSelectedGoods(mVipConfigAdapter.getItem(i))
        setupAgreementText()
    }

    private fun onCloseClick(view: View) {
        onExitRequested()
    }

    private fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        // Tapping the leading text toggles buyNow.isSelected, which tryBuy treats as agreement to
        // the purchase terms.
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                buyNow.isSelected = !buyNow.isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, 2131034228)
            }
        })
        spanUtils.append("《购买协议》").setForegroundColor(ContextCompat.getColor(mContext, 2131034327))
        // Tapping the bracketed title opens PrivacyActivity with argument 2, without changing
        // consent.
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
        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight hides the pressed-span background.
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    fun vipBtnClick(view: View) {
        // Dispatches on which view was clicked. The two payment rows keep WeChat and Alipay
        // mutually exclusive.
        when (view) {
            viewWechat -> {
                ivWechat.isSelected = true
                ivAlipay.isSelected = false
            }
            viewAlipay -> {
                ivWechat.isSelected = false
                ivAlipay.isSelected = true
            }
            openVip -> {
                // Price comes from getProductPrice, and goods default to getSelectedGoods()
                // evaluated at call time.
                tryBuy(getProductPrice())
            }
            tvGoVip->{
                VipCenterActivity.start(mContext)
                finish()
            }
        }
    }

    /**
     * Checks run in order: fast-click filter, already VIP, a payment method chosen, non-empty
     * price. Any failure returns before hasAttemptedBuy is set. For example, a null price shows
     * the load-failure message and leaves exit behaviour unchanged. ivWechat.isSelected is passed
     * as the WeChat flag, so false means Alipay. Without consent, BuyTipDialog asks first, and
     * confirming it sets consent and then pays.
     */
    private fun tryBuy(vipPrice: String?, goods: VipGoodsModel? = getSelectedGoods()) {
        if (ClickFilter.isFastClick()) return
        if (UserManager.getInstance().isVip()) {
            showErrorMessage("您已经是会员了")
            return
        }
        if (!ivAlipay.isSelected && !ivWechat.isSelected) {
            showErrorMessage("请选择支付方式")
            return
        }
        if (vipPrice.isNullOrEmpty()) {
            showMessage("会员数据加载失败")
            return
        }
        hasAttemptedBuy = true

        if (buyNow.isSelected) {
            startPay(vipPrice, ivWechat.isSelected, goods)
        } else {
            BuyTipDialog.showDialog(mContext, isDiscountVipGoods(), object : BuyTipDialog.TipListener {
                override fun doBuy() {
                    buyNow.isSelected = true
                    startPay(vipPrice, ivWechat.isSelected, goods)
                }
            })
        }

    }


    /**
     * Only refresh type 10002 is handled. After the list is set, each index whose model has
     * isSelect == 1 is passed to setSelectedPosition in order, so with several such entries the
     * last call comes from the highest index.
     */
    override fun onRefreshData(type: Int) {
        if (type == 10002) {
            mVipConfigAdapter.setList(getVipConfigList())
            getVipConfigList().forEachIndexed { index, model ->
                if (model.isSelect == 1) {
                    mVipConfigAdapter.setSelectedPosition(index)
                }
            }
        }
    }

    override fun getPageType(): Int = PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type

    override fun finish() {
        super.finish()
        // The exit animation is applied right after finishing.
        overridePendingTransition(2130772016, 2130772015)
    }

    override fun getTopBarView(): View = topBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter animation is set immediately after super.onCreate.
        overridePendingTransition(2130772014, 2130772016)

    }

    override fun getLayoutId(): Int = 2131427377

    /**
     * If the user is a VIP, the base exit runs. If a purchase was attempted and the selected goods
     * have a non-empty zPrice, VipRetentionDialogActivity opens with those goods and this screen
     * stays open. Otherwise RetentionDialogHelper shows, and only its exitDialog callback performs
     * the base exit.
     */
    override fun onExitRequested() {
        if (UserManager.getInstance().isVip()) {
            super.onExitRequested()
        }else if (hasAttemptedBuy && getSelectedGoods() != null
            && !TextUtils.isEmpty(getSelectedGoods()?.zPrice)){
            VipRetentionDialogActivity.start(mContext, getSelectedGoods())
        }else{
            RetentionDialogHelper.show(
                context = mContext,
                retentionListener = object : RetentionDialogHelper.RetentionListener {
                    override fun exitDialog() {
                        superOnExitRequested()
                    }
                }
            )
        }
    }


}
