/*
 * Wraps an optional activity config and a coupon list that only this class can assign.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class VipActivityModel {
    var code: Int = 0
    var msg: String = ""
    var obj: ActivityConfigModel? = null
    var couponList: MutableList<CouponModel>? = null
        private set
}
