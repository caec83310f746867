/*
 * Asks for Android runtime permissions through XXPermissions while an explanation dialog is on
 * screen. When a permission ends up denied, it offers a prompt that opens the settings screen. The
 * interceptor and the callback share the isDialogShown flag. Because of that flag, only the first
 * permanent or partial denial shows the prompt and reports onRejected. Any other outcome just
 * hides the explanation dialog.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Activity
import android.content.Context
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.lang.ref.WeakReference

object MyPermissionsUtils {

    /**
     * The reference is weak, so this object does not keep the dialog alive. get() may return null,
     * and hideDialog then treats that as nothing to hide.
     */
    private var currentDialog: WeakReference<PermissionDialog>? = null

    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        permissionObjective: String,
        listener: PermissionListener?,
        vararg permissions: String
    ) {
        val permissionList = permissions.toList()
        val permissionDesc = PermissionDescriptions.describe(activity, permissionList)

        // Permissions that are already granted skip the explanation dialog, but the request below
        // still runs.
        if (!XXPermissions.isGranted(activity, permissions)) {
            showPermissionDialog(activity, "${permissionDesc}权限说明", permissionObjective)
        }

        // The denied-permission dialog is shown at most once per request
        var isDialogShown = false

        XXPermissions.with(activity)
            .permission(permissions)
            .interceptor(object : IPermissionInterceptor {
                override fun deniedPermissionRequest(
                    activity: Activity,
                    allPermissions: MutableList<String>,
                    deniedPermissions: MutableList<String>,
                    doNotAskAgain: Boolean,
                    callback: OnPermissionCallback
                ) {
                    // Only a permanent denial gets the settings prompt. Any other case closes the
                    // explanation dialog and does not call the listener.
                    if (doNotAskAgain && !isDialogShown) {
                        showDeniedPermissionDialog(
                            activity,
                            PermissionDescriptions.describe(activity, deniedPermissions),
                            deniedPermissions
                        )
                        isDialogShown = true
                        listener?.onRejected()
                    } else {
                        hideDialog()
                    }
                }
            })
            .request(object : OnPermissionCallback {
                override fun onGranted(grantedList: MutableList<String>, all: Boolean) {
                    // A partial grant counts as a rejection. For example, if camera and storage
                    // are requested and only camera is granted, then permissionList - grantedList
                    // passes just storage to the settings prompt.
                    if (all) {
                        hideDialog()
                        listener?.onGranted()
                    } else {
                        if (!isDialogShown) {
                            showDeniedPermissionDialog(
                                activity,
                                permissionDesc,
                                permissionList - grantedList
                            )
                            isDialogShown = true
                            listener?.onRejected()
                        } else {
                            hideDialog()
                        }
                    }
                }

                override fun onDenied(deniedList: MutableList<String>, never: Boolean) {
                    // When never is false, the explanation dialog is closed and the listener is
                    // not told.
                    if (!isDialogShown && never) {
                        showDeniedPermissionDialog(
                            activity,
                            permissionDesc,
                            deniedList
                        )
                        isDialogShown = true
                        listener?.onRejected()
                    } else {
                        hideDialog()
                    }
                }
            })
    }

    private fun showDeniedPermissionDialog(
        activity: Activity,
        description: String,
        permission: List<String>
    ) {
        showConfirmDialog(activity, description) {
            XXPermissions.startPermissionActivity(activity, permission)
        }
    }

    private fun showConfirmDialog(
        context: Context,
        description: String,
        onSettings: () -> Unit
    ) {
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("${description}权限被拒绝，功能无法正常使用，是否去授权？")
            .addAction("否") { dialog, _ ->
                hideDialog()
                // hideDialog closes the separate explanation dialog, while dismiss closes this
                // confirm dialog.
                dialog.dismiss()
            }
            .addAction("去设置") { dialog, _ ->
                hideDialog()
                dialog.dismiss()
                onSettings()
            }
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    private fun hideDialog() {
        // get() is read twice, so it can be null the second time, and the safe call then skips
        // dismiss.
        if (currentDialog?.get()?.isShowing == true) {
            currentDialog?.get()?.dismiss()
        }
    }

    private fun showPermissionDialog(activity: Context?, title: String, message: String) {
        if (activity == null) return
        // Hiding first matters because the reference below is overwritten. Without it, the old
        // dialog would stay on screen with nothing left pointing at it.
        hideDialog()
        val permissionDialog = PermissionDialog(activity)
        permissionDialog.setTitle(title)
        permissionDialog.setMessage(message)
        permissionDialog.show()
        currentDialog = WeakReference(permissionDialog)
    }

    /**
     * onRejected defaults to a no-op, so callers only have to implement onGranted.
     */
    interface PermissionListener {
        fun onRejected() {}
        fun onGranted()
    }
}
