/*
 * Wraps a login check response; data defaults to an empty result object.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class MobileLoginCheckModel {
    var code: Int = 0
    var msg: String = ""
    var data: MobileLoginCheckDataModel = MobileLoginCheckDataModel()
}
