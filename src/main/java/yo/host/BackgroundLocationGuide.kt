/*
 * Shows a dialog with the set message. From Android 11 it adds the system's label for the
 * background option. OK asks for ACCESS_BACKGROUND_LOCATION through the PermissionUiController,
 * while Cancel or a cancelled dialog ends the guide at once. The permission result is only logged
 * before the guide ends. finish dispatches onFinish at most once, and dispose marks the guide
 * finished without dispatching.
 */
package yo.host

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import app.util.Logger
import androidx.appcompat.app.AlertDialog
import permissions.PermissionCallback
import permissionui.PermissionUiController
import rs.lib.mp.event.Signal
import i18n.Localizer as Lang

/**
 * Explains why the location is needed in the background (the message set) and asks the user for
 * the background location permission. [onFinish] tells when the guide is over, whatever the
 * answer.
 */
class BackgroundLocationGuide(
    private val permissionUiController: PermissionUiController,
    private val requestCode: Int
) {
    val onFinish = Signal<Any?>()

    /**
     * setMessage must be called before start, which reads the message once.
     */
    private var message = ""
    private var dialog: AlertDialog? = null
    private var isFinished = false

    fun setMessage(text: String) {
        message = text
    }

    fun start() {
        val activity = permissionUiController.fragment.requireActivity()
        var text = message
        // backgroundPermissionOptionLabel exists only from API 30, so older versions show the
        // message alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val option = activity.packageManager.backgroundPermissionOptionLabel
            text += "\n\n" + Lang.format("Choose \"{0}\" for the location permission.", option)
        }
        val d = AlertDialog.Builder(activity)
            .setMessage(text)
            .setPositiveButton(Lang.get("OK")) { _, _ -> requestPermission() }
            .setNegativeButton(Lang.get("Cancel")) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .create()
        dialog = d
        d.show()
    }

    fun dispose() {
        isFinished = true
        dialog?.dismiss()
        dialog = null
    }

    private fun requestPermission() {
        // The dialog closes itself when OK is pressed, so only the reference is dropped and
        // dispose has nothing left to dismiss.
        dialog = null
        val permissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        permissionUiController.requestPermissions(requestCode, permissions, object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                // An empty result array, as when the request is interrupted, counts as not
                // granted.
                val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                Logger.info("BackgroundLocationGuide", "background location granted=$granted")
                finish()
            }
        })
    }

    private fun finish() {
        // Keeps onFinish from a second dispatch, for example when a permission result arrives
        // after dispose.
        if (isFinished) return
        isFinished = true
        dialog = null
        onFinish.dispatch(null)
    }
}
