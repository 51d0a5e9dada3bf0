/*
 * Holds a replaceable PermissionProvider through which callers check and request runtime
 * permissions. By default it uses the androidx compat calls.
 */
package zb

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Platform services that screens reach through their activity.
 */
object Services {
    /**
     * The permission calls; a test may put its own in place.
     */
    @JvmStatic
    var provider: PermissionProvider = PermissionProvider()

    /**
     * The class and both methods are open, so a subclass assigned to provider can replace either
     * call.
     */
    open class PermissionProvider {
        // Returns true only for PERMISSION_GRANTED; a denied permission gives false.
        open fun isGranted(activity: Activity, permission: String): Boolean =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

        open fun request(activity: Activity, permissions: Array<String>, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }
}
