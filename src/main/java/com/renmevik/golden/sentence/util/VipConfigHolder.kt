/*
 * Holds one in-memory VIP config for the process; the getter returns null until something is set.
 */
package com.renmevik.golden.sentence.util

import com.renmevik.golden.sentence.loginAndVip.model.VipConfigModel

object VipConfigHolder {
    private var vipConfig: VipConfigModel? = null

    @JvmStatic
    fun getVipConfig(): VipConfigModel? {
        return vipConfig
    }

    @JvmStatic
    fun setVipConfig(vipConfig: VipConfigModel?) {
        VipConfigHolder.vipConfig = vipConfig
    }
}
