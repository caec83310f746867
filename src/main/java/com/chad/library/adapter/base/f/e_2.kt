@file:JvmName("e_2")

package com.chad.library.adapter.base.f

/**
 * Shared by every caller of a(); it starts as a c instance.
 */
private var a: com.chad.library.adapter.base.loadmore.b =
    com.chad.library.adapter.base.loadmore.c()

fun a(): com.chad.library.adapter.base.loadmore.b {
    return a
}
