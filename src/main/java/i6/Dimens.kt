/*
 * Converts dp to pixels with the context's display density and rounds to the nearest whole pixel.
 * For example, 24 dp at density 2.625 gives 63 px. A null context fails at once through
 * checkNotNull.
 */
package i6

import android.content.Context
import kotlin.math.roundToInt

object Dimens {
    /**
     * Pixels for [dp] at the context's display density.
     */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int =
        (dp * checkNotNull(context).resources.displayMetrics.density).roundToInt()

    /**
     * A size in pixels rounded to a whole pixel.
     */
    @JvmStatic
    fun round(value: Float): Int = value.roundToInt()
}
