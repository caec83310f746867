package com.renmevik.golden.sentence.data

object VipTypeLabels {
    /**
     * Keys are the goods' productKey values, matched exactly, case included.
     */
    private val labels = hashMapOf(
        "vip_month" to "月度会员",
        "vip_quarter" to "季度会员",
        "vip_year" to "年度会员",
        "vip_forever" to "永久会员"
    )

    /**
     * The label of a goods' productKey; a key not in the table reads as plain "会员".
     */
    @JvmStatic
    fun getVipLabelByValue(value: String): String = labels[value] ?: "会员"
}
