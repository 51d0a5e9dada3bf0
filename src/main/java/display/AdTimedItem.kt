/*
 * Reads the display width in pixels from the given context's resources.
 */
package display

import android.content.Context

object AdTimedItem {
    /**
     * Width of the app's window in pixels.
     */
    @JvmStatic
    fun getWindowWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
