/*
 * Device state queries: whether the screen is interactive, and whether the app runs on a test
 * device.
 */
package device

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

object DeviceUtil {
    /**
     * The screen is on and interactive.
     */
    @JvmStatic
    fun isScreenOn(context: Context): Boolean {
        val manager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return manager.isInteractive
    }

    /**
     * A device of a test lab: Firebase Test Lab sets this system setting, emulators report a
     * generic build.
     */
    @JvmStatic
    fun isTestDevice(): Boolean {
        val context = app.util.AppContext.context
        val testLab = Settings.System.getString(context.contentResolver, "firebase.test.lab")
        // A missing setting is null and counts as false. Any fingerprint starting with "generic"
        // counts as a test device.
        return "true" == testLab || Build.FINGERPRINT.startsWith("generic")
    }
}
