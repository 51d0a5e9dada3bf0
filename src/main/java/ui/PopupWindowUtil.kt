/*
 * Converts a dp elevation to pixels for a popup.
 */
package ui

import android.widget.PopupWindow

object PopupWindowUtil {
    /**
     * Sets the popup's shadow elevation, given in density-independent units.
     */
    @JvmStatic
    fun setElevation(popup: PopupWindow, dp: Float) {
        val density = popup.contentView.resources.displayMetrics.density
        // For example, 8 dp at density 2 gives 16 px.
        popup.elevation = dp * density
    }
}
