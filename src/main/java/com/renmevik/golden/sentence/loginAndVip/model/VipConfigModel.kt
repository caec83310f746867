package com.renmevik.golden.sentence.loginAndVip.model

/**
 * A reply carrying only its code (200 is success) and message.
 */
class VipConfigModel {
    /**
     * Gson skips reply fields not declared here, so only these two are read.
     */
    var code: Int = 0
    var msg: String = ""
}
