/*
 * Maps the app's two duration codes to Toast's; any code but LONG falls back to short.
 */
package platform

import android.widget.Toast

/**
 * How long a message toast is shown.
 */
object ToastDurations {
    const val SHORT = 0
    const val LONG = 1

    @JvmStatic
    fun toAndroid(duration: Int): Int = if (duration == LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}
