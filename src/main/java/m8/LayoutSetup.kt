/*
 * Turns the system bars' insets into padding on a root view when the activity draws edge to edge.
 */
package m8

import android.app.Activity
import android.view.View
import androidutil.EdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Fits a screen's root layout to the window: where the window is laid out edge to edge, the
 * system bars' insets become the layout's padding, so no content goes under them.
 */
object LayoutSetup {
    @JvmStatic
    fun apply(activity: Activity, view: View) {
        // When edge to edge is off, no listener is set and the view's padding is left as it is.
        if (!EdgeToEdge.isEnabled(activity)) return
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Replaces any padding the layout set, on all four sides.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            // The insets are returned as they came, so the view's children still receive them.
            insets
        }
    }
}
