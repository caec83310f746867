package com.renmevik.golden.sentence.loginAndVip.model

import java.io.Serializable

/**
 * A VIP goods as the server lists it. zPrice and zPaperWork are its retention offer; isSelect 1 marks
 * the goods selected at first.
 */
class VipGoodsModel : Serializable {
    /**
     * Serializable, so goods can travel in an Intent or Bundle; prices stay text until parsed.
     */
    var productKey: String = ""
    var accName: String = ""
    var productPrice: String = ""
    var productOriginalPrice: String = ""
    var paperWork: String = ""
    var zPrice: String = ""
    var zPaperWork: String = ""
    var isSelect: Int = 0
}
