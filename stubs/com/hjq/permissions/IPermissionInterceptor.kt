// Stand-in for XXPermissions' IPermissionInterceptor (com.hjq.permissions, not served): the hook for denied permissions.
package com.hjq.permissions

import android.app.Activity

interface IPermissionInterceptor {
    /** By default the denial goes straight to the callback. */
    fun deniedPermissionRequest(
        activity: Activity,
        allPermissions: MutableList<String>,
        deniedPermissions: MutableList<String>,
        doNotAskAgain: Boolean,
        callback: OnPermissionCallback
    ) {
        callback.onDenied(deniedPermissions, doNotAskAgain)
    }
}
