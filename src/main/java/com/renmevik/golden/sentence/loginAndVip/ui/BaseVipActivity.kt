/*
 * Adds activity config and coupon handling to a pay screen. init reads two preference values and
 * the coupon rows stored with LitePal, then requests the activity config. On success, the server's
 * coupon list is merged with the stored rows, and the coupon for the selected goods is chosen
 * again. Coupon start times are millisecond timestamps saved per vipType: refreshCoupon stamps
 * them, and onActivityTimeout and clearCouponStartTimes reset them to 0. Subclasses get each new
 * selection through onCouponChanged.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import android.text.TextUtils
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.ad.AdConfig
import com.renmevik.golden.sentence.loginAndVip.model.ActivityConfigModel
import com.renmevik.golden.sentence.loginAndVip.model.CouponModel
import com.renmevik.golden.sentence.loginAndVip.model.VipActivityModel
import com.rxjava.rxlife.RxLife
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp

abstract class BaseVipActivity : BasePayActivity() {
    private var vipActivity: VipActivityModel? = null
    /**
     * coupons is the list from the latest config response, and storedCoupons are the rows last
     * read from LitePal.
     */
    private var coupons: ArrayList<CouponModel>? = null
    private var storedCoupons: List<CouponModel>? = null
    private var selectedCoupon: CouponModel? = null
    /**
     * Read from preferences in init; 0 means no start time was saved before.
     */
    private var activityStartTime: Long = 0

    private var activityKey = "YOUR_APP_ID"
    private var activityConfig = ActivityConfigModel()

    private fun saveTimestamp(key: String) {
        sPUtils.putLong(key, System.currentTimeMillis())
    }

    /**
     * Runs only when coupons are enabled. Each server coupon takes the start time of the stored
     * row with the same vipType and is upserted by viptype. Stored rows whose vipType is not in
     * the server list are deleted, and then the rows are read again. Example: stored {A, B} with
     * server {A, C} keeps A's old time, saves A and C, and deletes B.
     */
    private fun syncCoupons() {
        if (couponEnabled) {
            coupons?.forEach {
                storedCoupons?.forEach { s->
                    if (TextUtils.equals(s.vipType, it.vipType)){
                        it.couponStartTime = s.couponStartTime
                    }
                }
                it.saveOrUpdate("viptype=?", it.vipType)
            }
            storedCoupons?.forEach {
                var hasVipType = false
                coupons?.forEach { c->
                    if (TextUtils.equals(it.vipType, c.vipType)){
                        hasVipType = true
                    }
                }
                if (!hasVipType){
                    it.delete()
                }
            }
            storedCoupons =  LitePal.findAll(CouponModel::class.java)
        }
    }

    /**
     * Returns the first server coupon whose vipType equals the selected product key and whose
     * start time is at least 0, which includes cleared coupons with 0. Otherwise it falls back to
     * the superclass.
     */
    override fun getCouponModel(): CouponModel? {
        if (coupons == null) return null
        coupons!!.forEach {
            if (TextUtils.equals(
                    it.vipType,
                    getSelectedGoods()?.productKey
                ) && it.couponStartTime >= 0L
            ) {
                return it
            }
        }
        return super.getCouponModel()
    }

    private fun loadVipActivityConfig() {
        val request = RxHttp.postForm("api/vip/queryActivityConfig")
        request.add("key", activityKey)
        request.add("userId", UserManager.getInstance().userId)
        request.add("isNewOld", 1)
        request.asClass(VipActivityModel::class.java).to(RxLife.toMain(this)).subscribe(
            {
                if (it.code == 200) {
                    vipActivity = it
                    coupons = it.couponList as ArrayList<CouponModel>?
                    activityConfig = it.obj?:ActivityConfigModel()
                    // refreshCoupon runs before syncCoupons, so on these devices couponEnabled is
                    // true when the sync checks it.
                    if ((coupons?.size ?: 0) > 0) {
                        if (AdConfig.isHuaweiDevice()) {
                            refreshCoupon()
                        }
                        syncCoupons()
                        onGoodsChanged()
                    }
                    // The start time is written only when none had been read in init and the
                    // config asks for it.
                    if (activityStartTime <= 0 && activityConfig.isNeedSaveStartTime) {
                        saveTimestamp("key_activity_start_time")
                    }
                    // Only a code of 200 reports success; any other code reports neither success
                    // nor an error, and only a failed request triggers the retry.
                    onLoadSuccess(10001)
                }
            }
        ) {
            onLoadErrorRetry(10001)
        }
    }

    /**
     * Reloads the activity config and the price config.
     */
    protected fun reloadVipConfig() {
        loadVipActivityConfig()
        queryVipPriceConfig(false)
    }

    /**
     * A start time under 1000 (0 after a reset) counts as not started and is set to now; coupons
     * that already have a time keep it.
     */
    private fun markUnstartedCoupons() {
        coupons?.forEach {
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        storedCoupons?.forEach {
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
    }

    /**
     * Stamps every server coupon with the current time, whatever it held before, and then reads
     * the stored rows again.
     */
    private fun markCouponsStarted() {
        coupons?.forEach {
            it.couponStartTime = System.currentTimeMillis()
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        storedCoupons = LitePal.findAll(CouponModel::class.java)
    }

    /**
     * The flag is saved as true before the stamping. The first enable restamps all coupons, and
     * later calls only stamp unstarted ones.
     */
    override fun refreshCoupon() {
        sPUtils.putBoolean("key_is_has_coupon", true)
        if (!couponEnabled) {
            markCouponsStarted()
        } else {
            markUnstartedCoupons()
        }
        couponEnabled = true
        if (getSelectedGoods() != null) {
            onGoodsChanged()
        }
    }

    override fun onActivityTimeout() {
        super.onActivityTimeout()
        // Only the coupon for the selected product is reset. The server object is changed in
        // memory, and the stored row with the same vipType is written to the database.
        coupons?.forEach {
            if (TextUtils.equals(getSelectedGoods()?.productKey, it.vipType)) {
                it.couponStartTime = 0L
            }
        }
        storedCoupons?.forEach {
            if (TextUtils.equals(getSelectedGoods()?.productKey, it.vipType)) {
                it.couponStartTime = 0L
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        onCouponChanged(selectedCoupon)
    }

    override fun onGoodsChanged() {
        super.onGoodsChanged()
        selectedCoupon = getCouponModel()
        onCouponChanged(selectedCoupon)
    }

    protected fun getCurrentCoupon(): CouponModel? = selectedCoupon

    protected fun getActiveConfig(): ActivityConfigModel {
        return activityConfig
    }

    /**
     * Resets every coupon to 0, then turns coupons off both in memory and in preferences.
     */
    protected fun clearCouponStartTimes() {
        coupons?.forEach { it.couponStartTime = 0L }
        storedCoupons?.forEach {
            it.couponStartTime = 0L
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        couponEnabled = false
        sPUtils.putBoolean("key_is_has_coupon", false)
        onCouponChanged(selectedCoupon)
    }

    override fun init() {
        // On Huawei devices coupons are always enabled, whatever the saved flag says.
        couponEnabled = sPUtils.getBoolean("key_is_has_coupon", false) || AdConfig.isHuaweiDevice()
        activityStartTime = sPUtils.getLong("key_activity_start_time", 0L)
        // Read before deleteAll, so when coupons are disabled the list in memory still holds the
        // rows that were just removed from the database.
        storedCoupons = LitePal.findAll(CouponModel::class.java)
        if (!couponEnabled) {
            LitePal.deleteAll(CouponModel::class.java)
        }
        loadVipActivityConfig()
    }

    override val couponInfo: CouponModel?
        get() = selectedCoupon


    protected abstract fun onCouponChanged(couponModel: CouponModel?)

}
