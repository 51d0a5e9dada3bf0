/*
 * Both the device and the app's target must be at API 35 or above; if either is lower, the result
 * is false.
 */
package androidutil

import android.content.Context
import android.os.Build

object EdgeToEdge {
    /**
     * Android 15 lays every window out edge to edge for apps that target it.
     */
    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        Build.VERSION.SDK_INT >= 35 && context.applicationInfo.targetSdkVersion >= 35
}
