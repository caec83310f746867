package com.renmevik.golden.sentence.loginAndVip.model

/**
 * Reply of the VIP goods query: 200 is success, obj the goods.
 */
class VipGoodsListModel {
    var code: Int = 0
    var msg: String = ""
    /**
     * A reply without obj leaves this an empty, mutable list.
     */
    var obj: MutableList<VipGoodsModel> = arrayListOf()
}
