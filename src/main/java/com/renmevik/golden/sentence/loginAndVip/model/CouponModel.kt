/*
 * A coupon record stored through LitePal, with its countdown given in minutes and a display label
 * for its VIP type.
 */
package com.renmevik.golden.sentence.loginAndVip.model

import com.renmevik.golden.sentence.data.VipTypeLabels.getVipLabelByValue
import org.litepal.crud.LitePalSupport

class CouponModel : LitePalSupport() {
    var id: Long = 0
    var vipType: String = ""
    var cDown: Long = 0
    var price: String = ""
    var retUrl: String = ""
    var retContent: String = "" //内容

    var couponStartTime: Long = 0

    /**
     * Converts minutes to milliseconds; for example, cDown 15 gives 900,000.
     */
    val downTimeMills: Long
        get() = cDown * 60 * 1000

    val vipValueByValue: String
        get() = getVipLabelByValue(vipType)
}
