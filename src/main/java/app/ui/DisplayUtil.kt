/*
 * Stateless helper; each call reads the current density.
 */
package app.ui

import app.util.AppContext
import kotlin.math.roundToInt

object DisplayUtil {
    /**
     * Density-independent pixels to pixels at the display density of the app's context.
     */
    fun dpToPx(dp: Int): Int {
        // Example: 3 dp at density 1.5 is 4.5, rounded to 5.
        return (dp * AppContext.context.resources.displayMetrics.density).roundToInt()
    }
}
