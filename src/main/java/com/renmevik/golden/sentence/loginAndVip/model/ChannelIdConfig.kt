/*
 * Maps a channel name string to a numeric channel id.
 */
package com.renmevik.golden.sentence.loginAndVip.model

import com.renmevik.golden.sentence.App

object ChannelIdConfig {
    private val values = hashMapOf(
        "huawei" to 8,
        "vivo" to 9,
        "xiaomi" to 11,
        "oppo" to 12,
        "tecent" to 13,
        "wandoujia" to 14,
        "three" to 15,
        "baidu" to 16,
        "meizu" to 17
    )

    /**
     * Returns null when the app's string matches none of the nine keys.
     */
    @JvmStatic
    fun getValue(): Int? =
        values[App.getInstance().getString(2131755106)]
}
