package com.renmevik.golden.sentence.ad

import android.os.Build
import com.renmevik.golden.sentence.App
import com.renmevik.golden.sentence.R

object AdConfig {
    /** When set, full-screen ads are skipped and the action behind them runs at once. */
    @JvmField
    var adDisabled = false

    @JvmStatic
    fun getAppId(): String = App.getContext().getString(R.string.ad_app_id)

    @JvmStatic
    fun isHuaweiDevice(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
}
