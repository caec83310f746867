/*
 * Runs the VIP membership purchase screen: it lists VIP goods, shows a limited-time sale with a
 * countdown, shows the coupon state and total price, and starts payment. The base activity pushes
 * data in through onRefreshData, onRefreshResult and onCouponChanged, and this screen reads it
 * back through getters such as getActiveConfig, getSelectedGoods and getCouponModel. A purchase
 * passes through startPurchase, which checks several conditions in turn before calling startPay.
 * The payStarted flag and the agreement state stored in buyNow.isSelected link the purchase flow
 * to the exit-interception flow. Two CountDownTimerView timers are cancelled before each restart
 * and again in onDestroy.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.activity.PrivacyActivity
import com.renmevik.golden.sentence.ad.AdConfig
import com.renmevik.golden.sentence.ad.AdManager
import com.renmevik.golden.sentence.adapter.VipConfigAdapter
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsModel
import com.renmevik.golden.sentence.util.SpanUtils
import com.renmevik.golden.sentence.view.BuyTipDialog
import com.renmevik.golden.sentence.view.countdowntime.CountDownTimerView
import kotlinx.android.synthetic.main.activity_vip_center.*
import org.jetbrains.anko.startActivity

class VipCenterActivity : BaseVipActivity() {

    private lateinit var vipConfigAdapter: VipConfigAdapter
    /**
     * Set to true once startPurchase gets past every check with a non-empty price, even if the
     * user then dismisses the tip dialog. Nothing shown here resets it, and onExitRequested reads
     * it to choose which retention screen to show.
     */
    private var payStarted = false

    companion object {
        /**
         * Logged-in users open this screen directly. Other users go to the code login screen with
         * isBuy=true passed as an extra.
         */
        fun start(context: Context) {
            if (UserManager.getInstance().isLogin()) {
                context.startActivity<VipCenterActivity>()
            } else {
                context.startActivity<LoginCodeActivity>("isBuy" to true)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun init() {
        super.init()
        topBar.setTitle("会员中心")
        // The back button goes through onExitRequested rather than finish, so the exit
        // interception also applies to the toolbar arrow.
        topBar.addLeftImageButton(R.drawable.huise, R.drawable.iv_back).setOnClickListener { onExitRequested() }
        topBar.setBackgroundAlpha(0)
        // The adapter and the agreement text are built before any refresh callback can arrive,
        // because the 10002 branch of onRefreshData calls the lateinit adapter.
        setupVipConfigList()
        setupAgreementText()
    }

    @SuppressLint("SetTextI18n")
    override fun onRefreshData(type: Int) {
        when (type) {
            10001 -> {
                val serverTime = getActiveConfig().downTimeMills
                // When downTimeMills is zero or negative, the countdown and banner are hidden and
                // none of the images or timers below are loaded.
                if (serverTime <= 0) {
                    setCountDownVisible()
                } else {
                    setCountDownVisible(true)
                    val downTimeMills = getRemainderTime(getActiveConfig().downTimeMills, 1)
                    val couponDownTimeMills = getCouponModel()?.downTimeMills ?: 0
                    val downTimeView = findViewById<CountDownTimerView>(R.id.downTimeView)
                    startMainCountDown(downTimeMills, downTimeView)
                    val downTimeViewTip = findViewById<CountDownTimerView>(R.id.downTimeViewTip)
                    startCouponCountDown(couponDownTimeMills, downTimeViewTip)
                    Glide.with(this).load(getActiveConfig().saleBanner).error(R.drawable.home_item_liner_default_bg).placeholder(R.drawable.home_item_liner_default_bg).into(ivVipBanner)
                    Glide.with(this).load(getActiveConfig().backgroundUrl).error(R.drawable.ic_launcher_background).placeholder(R.drawable.ic_launcher_background).into(ivTopBackground)
                    // The image is loaded as a Bitmap and wrapped in a BitmapDrawable because it
                    // becomes the background of the countdown container, not the content of an
                    // ImageView.
                    Glide.with(mContext).asBitmap().placeholder(2131558405).load(getActiveConfig().imageUrl).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val drawable = BitmapDrawable(resources, resource)
                            viewCountDown.background = drawable
                        }
                    })
                    tvActivityTitle.text = getActiveConfig().activeName + "："
                    showOriginPrice(getSelectedGoods()?.productOriginalPrice ?: "")
                }
            }
            10002 -> {
                vipConfigAdapter.setList(getVipConfigList())
                // The loop does not break, so if several items have isSelect == 1 the last one
                // wins. For flags [0,1,1], position 2 ends up selected.
                for ((index, config) in getVipConfigList().withIndex()) {
                    if (config.isSelect == 1) {
                        vipConfigAdapter.setSelectedPosition(index)
                    }
                }
                showOriginPrice(getSelectedGoods()?.productOriginalPrice ?: "")
            }
        }
    }

    override fun onRefreshResult(type: Int) {
        when (type) {
            10001 -> {
                // For this type the result path only hides the countdown section, which also hides
                // the coupon timer tip through setCountDownVisible.
                setCountDownVisible()
            }
        }
    }

    override fun getPageType(): Int = PageTypeEnum.PAGE_TYPE_VIP.type

    override fun getTopBarView(): View = topBar

    private fun setupVipConfigList() {
        vipConfigAdapter = VipConfigAdapter()
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvVipConfig.layoutManager = linearLayoutManager
        rvVipConfig.adapter = vipConfigAdapter
        // A tap updates the adapter highlight, then the base-class selection, then the total from
        // the raw productPrice, using "" when it is null. onGoodsChanged runs last, so it sees the
        // new selection.
        vipConfigAdapter.setOnItemClickListener { _, _, position ->
            vipConfigAdapter.setSelectedPosition(position)
            setSelectedGoods(vipConfigAdapter.getItem(position))
            tvTotalPrice.text = buildPriceText(getSelectedGoods()?.productPrice ?: "")
            showOriginPrice(getSelectedGoods()?.productOriginalPrice ?: "")
            onGoodsChanged()
        }
    }

    /**
     * The agreement line holds two click spans. The first toggles buyNow.isSelected, which acts as
     * the agreement checkbox that startPurchase checks. The second opens privacy page 2.
     * LinkMovementMethod is needed for the spans to receive taps, and the transparent highlight
     * stops the tapped span from being tinted.
     */
    private fun setupAgreementText() {
        val myAgreementText = SpanUtils()
        myAgreementText.append("我已阅读并同意")
        myAgreementText.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                buyNow.isSelected = !buyNow.isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.text_gray_hui)
            }
        })

        myAgreementText.append("《购买协议》")
        myAgreementText.setForegroundColor(ContextCompat.getColor(mContext, R.color.color_buyserive))
        myAgreementText.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_buyserive)
                ds.isUnderlineText = false
            }
        })
        buyNow.text = myAgreementText.create()
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    /**
     * With the default of false this hides the section. It can hide viewTimeTip but never shows
     * it; only the active-coupon branch of onCouponChanged makes it visible.
     */
    private fun setCountDownVisible(showCountdown: Boolean = false) {
        viewCountDown.visibility = if (showCountdown) View.VISIBLE else View.GONE
        ivVipBanner.visibility = if (showCountdown) View.VISIBLE else View.GONE
        if (!showCountdown) {
            viewTimeTip.visibility = View.GONE
        }
    }

    /**
     * Shows the undiscounted price, hides the coupon timer tip and stops its timer, so that no
     * stale coupon countdown keeps running.
     */
    private fun resetTotalPrice() {
        val productPrice = getProductPrice()
        tvTotalPrice.text = buildPriceText(productPrice ?: "")
        viewTimeTip.visibility = View.GONE
        downTimeViewTip.cancelDownTimer()
    }

    @SuppressLint("SetTextI18n")
    override fun onCouponChanged(couponModel: com.renmevik.golden.sentence.loginAndVip.model.CouponModel?) {
        // There are three states. With no coupon, the row is hidden and tagged 1. A coupon whose
        // couponStartTime is zero or less has not been claimed yet. Otherwise the coupon is
        // active, and its discount and countdown are applied.
        if (couponModel == null) {
            viewCoupon.visibility = View.GONE
            tvCouponDesc.text = getSelectedGoods()?.accName + "暂无优惠券"
            // The tag controls the viewCoupon click: 1 makes it do nothing, and 0 allows the
            // interstitial-ad path.
            tvCouponDesc.tag = 1
            resetTotalPrice()
        } else if (couponModel.couponStartTime <= 0) {
            viewCoupon.visibility = View.VISIBLE
            // On Huawei devices the ad offer is not shown, so the row reads as having no coupon
            // and taps are ignored.
            if (AdConfig.isHuaweiDevice()) {
                tvCouponDesc.text = getSelectedGoods()?.accName + "暂无优惠券"
                tvCouponDesc.tag = 1
            } else {
                tvCouponDesc.text = "看广告领优惠劵，最高享0元购"
                tvCouponDesc.tag = 0
            }
            resetTotalPrice()
        } else {
            viewCoupon.visibility = View.VISIBLE
            tvCouponDesc.text = couponModel.vipValueByValue + "优惠券立减" + couponModel.price
            tvCouponDesc.tag = 1
            // The total shows applyCoupon's result for the current product price, unlike
            // resetTotalPrice, which shows the plain price.
            tvTotalPrice.text = buildPriceText(applyCoupon(getProductPrice() ?: ""))
            viewTimeTip.visibility = View.VISIBLE
            val downTimeViewTip = findViewById<CountDownTimerView>(R.id.downTimeViewTip)
            startCouponCountDown(getCouponModel()?.downTimeMills ?: 0, downTimeViewTip)
            if (getSelectedGoods() != null && !TextUtils.isEmpty(couponModel.retContent)) {
                tvCouponTimeTip.text = couponModel.retContent
            } else {
                tvCouponTimeTip.text = "距离优惠结束仅剩"
            }
        }
        showOriginPrice(getSelectedGoods()?.productOriginalPrice ?: "")
    }

    @SuppressLint("SetTextI18n")
    fun vipBtnClick(view: View) {
        // Views are matched by identity. Views not listed here are ignored.
        when (view) {
            openVip -> startPurchase(getProductPrice())
            ivVipBanner -> {
                // A banner tap only acts when activeType is 3, and then it buys the first goods
                // item rather than the current selection.
                if (getActiveConfig().activeType != 3) {
                    return
                }
                if (getVipConfigList().isEmpty()) {
                    showWarningTip(topBar, "会员数据加载失败")
                } else {
                    startPurchase(getVipConfigList()[0].productPrice, getVipConfigList()[0])
                }
            }
            buyNow -> {
                PrivacyActivity.start(this, 2)
            }
            viewCoupon -> {
                if (com.renmevik.golden.sentence.util.ClickFilter.isFastClick()) {
                    return
                }
                // The tag is compared with the Int 1, as set in onCouponChanged. Only a tag of 0
                // reaches the ad request.
                if (tvCouponDesc.tag == 1) {
                    return
                }
                val adManager = AdManager.getInstance()
                adManager.setActivity(mActivity)
                // The callback grants the coupon whatever state comes back. State 1 only changes
                // the message, and refreshCoupon always runs after it.
                adManager.loadInterstitialAd { state: Int ->
                    if (state == 1) {
                        showSuccessTip(topBar, "暂无广告可观看，优惠券已发放")
                    } else {
                        showSuccessTip(topBar, "优惠券已领取")
                    }
                    refreshCoupon()
                }
            }
        }
    }

    private fun startMainCountDown(serverTimeStamp: Long, downTimeView: CountDownTimerView) {
        // The running timer is cancelled first, so that repeated refreshes do not leave two timers
        // on the same view. When the timer finishes, the sale is ended and the goods are reloaded.
        findViewById<CountDownTimerView>(R.id.downTimeView).cancelDownTimer()
        downTimeView.setDownTime(serverTimeStamp)
        downTimeView.setDownTimerListener(object : CountDownTimerView.DownTimerListener {
            override fun onFinish() {
                onActiveEnd()
                refreshVipGoods()
            }
        })
        downTimeView.startDownTimer()
    }

    private fun startCouponCountDown(serverTimeStamp: Long, downTimeView: CountDownTimerView) {
        // serverTimeStamp only decides whether this runs. The time actually displayed is
        // recomputed from the coupon model using mode 2 and couponStartTime.
        if (serverTimeStamp <= 0) {
            return
        }
        // The timer starts only when coupons are enabled and the coupon has been claimed
        // (couponStartTime > 0). Otherwise the call does nothing.
        if (couponEnabled && (getCouponModel()?.couponStartTime ?: 0) > 0) {
            findViewById<CountDownTimerView>(R.id.downTimeViewTip).cancelDownTimer()
            downTimeView.setDownTime(getRemainderTime(getCouponModel()?.downTimeMills ?: 0, 2, getCouponModel()?.couponStartTime ?: 0))
            downTimeView.setDownTimerListener(object : CountDownTimerView.DownTimerListener {
                override fun onFinish() {
                    onActivityTimeout()
                }
            })
            downTimeView.startDownTimer()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showOriginPrice(originPrice: String) {
        // An enabled coupon takes priority and shows its text without strikethrough. If there is
        // no such coupon, a non-empty originPrice such as "98" becomes "原价¥98" with strikethrough.
        // When both are absent, the line is hidden. The strikethrough flag is set or cleared with
        // bit operations because the same TextView switches between these states.
        if (getCouponModel() != null && couponEnabled) {
            tvOriginPrice.text = "优惠券：" + getCouponModel()?.retContent
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.public_main_color))
            tvOriginPrice.paintFlags = tvOriginPrice.paintFlags and (Paint.STRIKE_THRU_TEXT_FLAG.inv())
            tvOriginPrice.visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(originPrice)) {
            tvOriginPrice.text = "原价¥$originPrice"
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray_hui))
            tvOriginPrice.paintFlags = tvOriginPrice.paintFlags or (Paint.STRIKE_THRU_TEXT_FLAG)
            tvOriginPrice.visibility = View.VISIBLE
        } else {
            tvOriginPrice.visibility = View.GONE
        }
    }

    /**
     * vipGoodsModel defaults to the current selection, and the banner passes the first list item
     * instead. The checks run in this order: fast click, already VIP, no payment method chosen,
     * empty price.
     */
    private fun startPurchase(productPrice: String?, vipGoodsModel: VipGoodsModel? = getSelectedGoods()) {
        if (com.renmevik.golden.sentence.util.ClickFilter.isFastClick()) {
            return
        }
        if (UserManager.getInstance().isVip()) {
            showWarningTip(topBar, "您已经是会员了")
            return
        }
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showWarningTip(topBar, "请选择支付方式")
            return
        }
        if (productPrice.isNullOrEmpty()) {
            showMessage("会员数据加载失败")
        } else {
            payStarted = true
            // If the agreement is not yet accepted, the dialog asks first. Confirming marks the
            // agreement as accepted and pays with the same price and goods.
            if (!buyNow.isSelected) {
                BuyTipDialog.showDialog(mContext, isDiscountVipGoods(), object : BuyTipDialog.TipListener {
                    override fun doBuy() {
                        buyNow.isSelected = true
                        startPay(productPrice, rbWechat.isChecked, vipGoodsModel)
                    }
                })
                return
            }
            startPay(productPrice, rbWechat.isChecked, vipGoodsModel)
        }
    }

    override fun onDestroy() {
        // Both timers are cancelled before super.onDestroy, so that their onFinish callbacks
        // cannot start refreshes after the screen is gone.
        downTimeView?.cancelDownTimer()
        downTimeViewTip?.cancelDownTimer()
        super.onDestroy()
    }

    /**
     * 退出拦截：非会员用户将看到挽留弹窗
     */
    override fun onExitRequested() {
        if (UserManager.getInstance().isVip()) {
            super.onExitRequested()
        } else if (payStarted && getSelectedGoods() != null && !TextUtils.isEmpty(getSelectedGoods()?.zPrice)) {
            VipRetentionDialogActivity.start(mContext, getSelectedGoods())
        } else {
            RetentionDialogHelper.show(mContext, object : RetentionDialogHelper.RetentionListener {
                override fun exitDialog() {
                    // The qualified super call is needed. Inside the anonymous listener, a plain
                    // onExitRequested() would call this override again and reopen the dialog
                    // instead of exiting.
                    super@VipCenterActivity.onExitRequested()
                }
            })
        }
    }
}
