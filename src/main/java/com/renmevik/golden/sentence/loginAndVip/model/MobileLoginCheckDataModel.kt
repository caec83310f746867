/*
 * Holds a phone number and result code from a mobile login check.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class MobileLoginCheckDataModel {
    var phone: String = ""
    var resultCode: String = ""
}
