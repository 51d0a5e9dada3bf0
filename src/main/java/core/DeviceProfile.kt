/*
 * Keeps whether the app treats the device as a TV, set through init, and reads the platform's
 * touch slop for pan detection.
 */
package core

import android.view.ViewConfiguration
import app.util.AppContext
import c8.AppInfo

object DeviceProfile {
    /**
     * The app runs on a TV; set by init().
     */
    @JvmStatic
    var isTv = false
        private set

    /**
     * Reads the device's profile; forceTv makes the app take the device for a TV.
     */
    @JvmStatic
    fun init(forceTv: Boolean) {
        // Until init runs, isTv stays false.
        isTv = forceTv || AppInfo.isTv()
    }

    /**
     * Pixels a pointer must move before the move counts as a pan: the platform's touch slop.
     */
    @JvmStatic
    fun getMinPanShift(): Float = ViewConfiguration.get(AppContext.context).scaledTouchSlop.toFloat()
}
