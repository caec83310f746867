/*
 * Keeps a Long in a view tag under one fixed key; absent reads 0.
 */
package com.renmevik.golden.sentence.util

import android.view.View

/**
 * 设置和获取view的long类型的tag值
 */
fun <T : View> T.getViewLongTag(): Long {
    return (this.getTag(1766613352) as? Long) ?: 0L
}

fun <T : View> T.setViewLongTag(l: Long) {
    this.setTag(1766613352, l)
}
