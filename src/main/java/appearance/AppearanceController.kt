/*
 * Tracks whether the system is in night mode. start() seeds the value without dispatching
 * anything. onNightModeChanged() reads it again and dispatches onChange only when it flipped, so
 * listeners never receive a repeated value.
 */
package appearance

import android.app.Application
import android.content.res.Configuration
import rs.lib.mp.event.Signal

/**
 * Follows the system's night mode for the app's appearance; onChange carries the new value.
 */
class AppearanceController(private val application: Application) {
    val onChange = Signal<Boolean>()

    var isNightMode = false
        private set

    fun start() {
        isNightMode = readNightMode()
    }

    fun onNightModeChanged() {
        val value = readNightMode()
        if (value == isNightMode) return
        isNightMode = value
        onChange.dispatch(value)
    }

    private fun readNightMode(): Boolean {
        val uiMode = application.resources.configuration.uiMode
        // Masks uiMode down to its night bits; any value other than UI_MODE_NIGHT_YES, including
        // undefined, counts as day.
        return (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
