/*
 * Wraps a policy response; toString includes the nested object's own toString.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class PolicyInfoModel {
    var code: Int = 0
    var msg: String = ""
    var obj: PolicyInfoObjModel = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}
