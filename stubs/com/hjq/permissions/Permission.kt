// Stand-in for XXPermissions' Permission names (com.hjq.permissions, not served): the two the app checks.
package com.hjq.permissions

object Permission {
    const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
    const val MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"
}
