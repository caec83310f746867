/*
 * Holds a login response's code, message, description and payload string.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class CodeLoginModel {
    var code: Int = 0
    var msg: String = ""
    var desc: String = ""
    var obj: String = ""
}
