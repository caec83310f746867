package com.renmevik.golden.sentence.loginAndVip.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.renmevik.golden.sentence.base.BaseActivity
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.loginAndVip.model.ApiModel
import com.renmevik.golden.sentence.loginAndVip.model.CouponModel
import com.renmevik.golden.sentence.loginAndVip.model.PayOrderModel
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsListModel
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsModel
import com.renmevik.golden.sentence.util.PreferenceHelper
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp
import java.math.BigDecimal

/**
 * The base of the VIP screens: it loads the VIP goods for the page type, holds the selected goods and
 * the coupon switch, and pays: an order on the server, the pay page, then the user asked from the
 * server again. Loads report to onRefreshData (10001 the sale's config, 10002 the goods) or, when they
 * fail, to onRefreshResult.
 */
abstract class BasePayActivity : BaseActivity() {

    enum class PageTypeEnum(val type: Int) {
        /**
         * type is the pageType sent with goods queries and orders.
         */
        PAGE_TYPE_VIP(1),
        PAGE_TYPE_DIALOG_VIP(2),
        PAGE_TYPE_DIALOG_RETENTION_VIP(3)
    }

    /**
     * Holds the start of the current sale round under key_activity_start_time.
     */
    protected val sPUtils = PreferenceHelper(this, "vip_config")

    /** Whether coupons were given out (by an ad, or always on Huawei devices). */
    protected var couponEnabled = false

    private var vipConfigList: List<VipGoodsModel> = emptyList()
    private var selectedGoods: VipGoodsModel? = null

    /** Whatever the user answered on the pay page, the server says whether the order was paid. */
    private val payLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        refreshUser()
    }

    protected abstract fun getPageType(): Int

    /** The view the page's tips are shown for. */
    protected abstract fun getTopBarView(): View

    protected abstract fun onRefreshData(type: Int)

    protected open fun onRefreshResult(type: Int) {}

    /** The coupon that startPay takes off the price; none here. */
    protected open val couponInfo: CouponModel?
        get() = null

    /** The coupon of the selected goods; none here. */
    protected open fun getCouponModel(): CouponModel? = null

    /** Called after the selected goods changed; pages with coupons pick the goods' coupon. */
    protected open fun onGoodsChanged() {}

    /** Called when the coupon's time ran out; pages with coupons end it. */
    protected open fun onActivityTimeout() {}

    /** Called when a coupon was given (by an ad); pages with coupons start it. */
    protected open fun refreshCoupon() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retention page sells the one goods it was opened with.
        if (getPageType() != PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type) {
            queryVipPriceConfig(true)
        }
    }

    override fun onBackPressed() {
        // Back goes through onExitRequested, so pages that ask a non-member to stay get to do so.
        onExitRequested()
    }

    /** Leaving the page; pages that ask a non-member to stay first override it. */
    protected open fun onExitRequested() {
        finish()
    }

    /**
     * Loads the goods for this page type. The goods the server flags with isSelect 1 becomes the
     * selected one (the last of them when several are flagged, the first goods when none is).
     */
    protected fun queryVipPriceConfig(withLoading: Boolean) {
        if (withLoading) showLoading("正在加载...")
        RxHttp.postForm("api/vip/queryVipPriceConfig")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().userId)
            .add("pageType", getPageType())
            .asClass(VipGoodsListModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // The loading dialog is hidden on every path: success, a failed code or an error.
                if (withLoading) hideLoading()
                if (it.code == 200) {
                    vipConfigList = it.obj
                    selectedGoods = vipConfigList.lastOrNull { goods -> goods.isSelect == 1 } ?: vipConfigList.firstOrNull()
                    // selectedGoods is already set, so both callbacks read the new goods.
                    onLoadSuccess(10002)
                    onGoodsChanged()
                } else {
                    // A reply other than 200 is handled like a network error.
                    onLoadErrorRetry(10002)
                }
            }, {
                if (withLoading) hideLoading()
                onLoadErrorRetry(10002)
            })
    }

    protected fun onLoadSuccess(type: Int) = onRefreshData(type)

    protected fun onLoadErrorRetry(type: Int) = onRefreshResult(type)

    protected fun refreshVipGoods() = queryVipPriceConfig(false)

    /** The sale's round ended: the next round starts now, and the page shows it again. */
    protected fun onActiveEnd() {
        // Storing now puts the passed time back to 0 in getRemainderTime.
        sPUtils.putLong("key_activity_start_time", System.currentTimeMillis())
        onLoadSuccess(10001)
    }

    fun getVipConfigList(): List<VipGoodsModel> = vipConfigList

    fun getSelectedGoods(): VipGoodsModel? = selectedGoods

    fun setSelectedGoods(goods: VipGoodsModel?) {
        selectedGoods = goods
    }

    fun getProductPrice(): String? = selectedGoods?.productPrice

    /** A coupon has been started for the selected goods. */
    fun isDiscountVipGoods(): Boolean = (couponInfo?.couponStartTime ?: 0L) > 0L

    /** The price less the coupon (couponInfo), never below 0; a price that is no number stays as it is. */
    fun applyCoupon(price: String): String {
        val value = price.toBigDecimalOrNull() ?: return price
        val off = couponInfo?.price?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Example: 40 less 10 strips to 3E+1, printed plainly as "30"; 5 less 10 gives "0".
        return (value - off).max(BigDecimal.ZERO).stripTrailingZeros().toPlainString()
    }

    fun buildPriceText(price: String): String = "¥$price"

    /**
     * The time left of a countdown of downTimeMills that began at startTime (now when never begun).
     * Mode 1, the sale, runs in rounds: when one ends the next begins. Any other mode, a coupon, runs
     * once and then stays at 0.
     */
    fun getRemainderTime(
        downTimeMills: Long,
        mode: Int,
        startTime: Long = sPUtils.getLong("key_activity_start_time", 0L)
    ): Long {
        // Also guards the modulo below, which would throw on 0.
        if (downTimeMills <= 0) return 0
        // A start time in the future counts as nothing passed.
        val passed = if (startTime > 0) maxOf(System.currentTimeMillis() - startTime, 0L) else 0L
        // Example, 60000 ms rounds with 150000 passed: mode 1 leaves 30000, any other mode 0.
        return if (mode == 1) downTimeMills - passed % downTimeMills else maxOf(downTimeMills - passed, 0L)
    }

    fun showMessage(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showErrorMessage(msg: String) {
        showErrorTip(getTopBarView(), msg)
    }

    /**
     * Orders the goods at the price, less a started coupon, and opens its pay page: H5PayActivity for
     * WeChat, AliPayActivity for Alipay.
     */
    protected fun startPay(price: String, isWechat: Boolean, goods: VipGoodsModel?) {
        // Without a stored user no order is made and no loading shows.
        val user = UserManager.getInstance().user ?: return
        val payType = if (isWechat) "wxpay" else "alipay"
        showLoading("正在创建订单...")
        RxHttp.postForm("api/vip/createOrder")
            .add("userId", user.id)
            .add("username", user.username)
            .add("productKey", goods?.productKey)
            .add("price", if (isDiscountVipGoods()) applyCoupon(price) else price)
            .add("payType", payType)
            .add("pageType", getPageType())
            .asClass(PayOrderModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    payLauncher.launch(
                        if (isWechat) H5PayActivity.createIntent(this, it.obj, payType)
                        else AliPayActivity.createIntent(this, it.obj)
                    )
                } else {
                    // The server's message is shown, or a default one when it is empty.
                    showErrorMessage(it.msg.ifEmpty { "订单创建失败，请重试" })
                }
            }, {
                hideLoading()
                showErrorMessage("订单创建失败，请重试")
            })
    }

    /** Asks the server for the user again and keeps the answer with the stored password digest. */
    private fun refreshUser() {
        val user = UserManager.getInstance().user ?: return
        RxHttp.postForm("api/getUserInfo")
            .add("username", user.username)
            .add("pwd", user.password)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                if (it.code == 200) {
                    // The reply's password is replaced with the stored digest, so the next
                    // getUserInfo sends the same pwd.
                    it.obj.password = user.password
                    UserManager.getInstance().saveUser(it.obj)
                }
            }, {
                // The stored user stays as it was.
            })
    }
}
