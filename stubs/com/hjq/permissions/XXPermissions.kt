// Stand-in for XXPermissions (com.hjq.permissions, not served): checks and requests runtime permissions through androidx.
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

class XXPermissions private constructor(private val activity: Activity) {

    private var permissions: List<String> = emptyList()
    private var interceptor: IPermissionInterceptor = object : IPermissionInterceptor {}

    fun permission(permissions: Array<out String>): XXPermissions = apply { this.permissions = permissions.toList() }

    fun interceptor(interceptor: IPermissionInterceptor): XXPermissions = apply { this.interceptor = interceptor }

    /**
     * Asks the system for the missing permissions (the activity's result registry carries the
     * answer back), then reports the granted ones and hands the denied ones to the interceptor.
     */
    fun request(callback: OnPermissionCallback) {
        if (isGranted(activity, permissions)) {
            callback.onGranted(permissions.toMutableList(), true)
            return
        }
        val registry = (activity as ComponentActivity).activityResultRegistry
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register("XXPermissions#" + keys.getAndIncrement(), ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val granted = permissions.filter { result[it] == true || isGranted(activity, it) }.toMutableList()
            val denied = permissions.filterNot { it in granted }.toMutableList()
            if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                val never = denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
                interceptor.deniedPermissionRequest(activity, permissions.toMutableList(), denied, never, callback)
            }
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        private val keys = AtomicInteger()

        @JvmStatic
        fun with(activity: Activity): XXPermissions = XXPermissions(activity)

        @JvmStatic
        fun isGranted(context: Context, permission: String): Boolean {
            // All-files access is a special permission, granted on its own settings page.
            if (permission == Permission.MANAGE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager()
            }
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun isGranted(context: Context, permissions: Array<out String>): Boolean = isGranted(context, permissions.toList())

        private fun isGranted(context: Context, permissions: List<String>): Boolean = permissions.all { isGranted(context, it) }

        /** Opens the app's settings page, where the user can grant what was refused. */
        @JvmStatic
        fun startPermissionActivity(activity: Activity, permissions: List<String>) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
