/*
 * Holds a login token, message, mobile number and a prefetch flag.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class MobileLoginModel {
    var token = ""
    var msg = ""
    var mobile = ""
    var isPrefetchResult = false
}
