package com.zendarel.media.picker.utils.permission

import android.Manifest
import android.content.Context

/** Names permissions the way the explanation dialogs say them, e.g. "存储". */
object PermissionDescriptions {

    private val names = mapOf(
        Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
        "android.permission.MANAGE_EXTERNAL_STORAGE" to "存储"
    )

    /** Each name once, joined with "、"; a permission without a name is given by its last part. */
    fun describe(context: Context, permissions: List<String>): String {
        // E.g. READ_EXTERNAL_STORAGE and CAMERA give "存储、CAMERA".
        return permissions.map { names[it] ?: it.substringAfterLast('.') }.distinct().joinToString("、")
    }
}
