/*
 * Wraps a card config response; obj defaults to an empty config object.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class VipCardConfigModel {
    var code: Int = 0
    var msg: String = ""
    var obj: VipCardConfigObjModel = VipCardConfigObjModel()
}
