/*
 * Mutable holder for a text and a picture string, both empty by default.
 */
package com.renmevik.golden.sentence.entity

class CopywritingModel {

    var content:String=""
    var pic:String=""

}
