package com.renmevik.golden.sentence.loginAndVip.model

/**
 * Reply of an order: 200 is success, obj the URL of the order's pay page.
 */
class PayOrderModel {
    var code: Int = 0
    var msg: String = ""
    /**
     * Stays empty when the reply carries no pay page URL.
     */
    var obj: String = ""
}
