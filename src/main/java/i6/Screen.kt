/*
 * Two activity helpers. One reads the display size from the activity's resource display metrics as
 * a Point of width and height. The other starts the system location settings screen with a plain
 * intent that carries no extras.
 */
package i6

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.provider.Settings

object Screen {
    /**
     * The full size of the display the activity is on, in pixels.
     */
    @JvmStatic
    fun getScreenSize(activity: Activity): Point {
        val metrics = activity.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Opens the system location settings, where the user can switch location access on.
     */
    @JvmStatic
    fun openLocationSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
