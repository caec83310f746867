/*
 * Holds one optional image URL for a VIP card config object.
 */
package com.renmevik.golden.sentence.loginAndVip.model

class VipCardConfigObjModel {
    var imageUrl: String? = null
}
