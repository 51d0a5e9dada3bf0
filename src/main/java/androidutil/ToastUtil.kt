/*
 * Example: 2000 ms gives LENGTH_SHORT and 2001 gives LENGTH_LONG; the exact time on screen stays
 * the toast's own.
 */
package androidutil

import android.widget.Toast

object ToastUtil {
    /**
     * The Toast length for a display time in milliseconds: longer than the short toast's two
     * seconds gives the long one.
     */
    @JvmStatic
    fun toDuration(durationMs: Int): Int {
        return if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    }
}
