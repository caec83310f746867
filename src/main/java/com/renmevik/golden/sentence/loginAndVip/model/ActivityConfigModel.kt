/*
 * Holds one promotion's configuration and derives countdown lengths from it.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class ActivityConfigModel {
    var activeId: String = ""

    var activeType: Int = -1

    var activeName: String = ""

    var vipKey: String = ""

    var appid: String = ""

    var appName: String = ""

    var state: Int = -1

    var stTime: String = ""

    var endTime: String = ""

    var oldPrice: String = ""

    var newPrice: String = ""

    var saleBanner: String = ""

    var paperWork: String = ""

    var createDate: String = ""

    var id: Long = 0

    var updateDate: String = ""

    var remark: String = ""

    var activityDeadline: Long = 0

    var newUserTime: Long = 0

    var backgroundUrl: String? = null

    var imageUrl: String? = null

    var saleCycle: Long = 0


    /**
     * If newUserTime is zero or less, saleCycle is treated as minutes; for example, 30 becomes
     * 1,800,000 ms. Otherwise newUserTime is returned unchanged.
     */
    val downTimeMills: Long
        get() = if (newUserTime <= 0) saleCycle * 60 * 1000 else newUserTime

    /**
     * The countdown depends on activeType: 1 uses newUserTime, 2 uses saleCycle minutes converted
     * to milliseconds, and any other type uses activityDeadline.
     */
    val downTimeMills1: Long
        get() = when (activeType) {
            1 -> newUserTime
            2 -> saleCycle * 60 * 1000
            else -> activityDeadline
        }


    val isNeedSaveStartTime: Boolean
        get() = activeType == 2 || activeType == 3
}
