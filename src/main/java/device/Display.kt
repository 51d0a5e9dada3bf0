/*
 * Reads the density of the system resources, which ignores any configuration the app overrides.
 */
package device

import android.content.res.Resources

object Display {
    /**
     * Pixels per density-independent pixel of the device screen.
     */
    @JvmStatic
    fun getScale(): Float = Resources.getSystem().displayMetrics.density
}
