/*
 * Checks both the running Android release and the app's declared target, since edge-to-edge
 * drawing applies only when both are at API level 35 or above.
 */
package i6

import android.content.Context
import android.os.Build

object Device {
    /**
     * Android 15 draws apps that target it edge to edge, under the system bars.
     */
    @JvmStatic
    fun isEdgeToEdgeEnabled(context: Context): Boolean =
        Build.VERSION.SDK_INT >= 35 && context.applicationInfo.targetSdkVersion >= 35
}
