// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not served): the outcome of a request.
package com.hjq.permissions

interface OnPermissionCallback {
    /** all is true only when every requested permission was granted. */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** never is true when some denied permission can no longer be asked for. */
    fun onDenied(permissions: MutableList<String>, never: Boolean)
}
