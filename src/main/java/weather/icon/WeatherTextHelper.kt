/*
 * Helps label weather values whose error is "notProvided", either by marking the name or by
 * telling whether to hide it.
 */
package weather.icon

import rs.lib.mp.event.Signal

class WeatherTextHelper {
    private val changed = Signal<Any?>()

    @JvmField
    var enabled: Boolean = true

    private var showNotProvided = true

    fun reset() {
    }

    fun appendNotProvidedMark(name: String, error: String): String {
        var text = name
        // Example: name "Wind" with error "notProvided" returns "Wind:  ?"; any other error
        // returns the name unchanged.
        if (error == "notProvided") {
            text += ":  ?"
        }
        return text
    }

    fun shouldHideNotProvided(error: String): Boolean {
        return (error == "notProvided") && !showNotProvided
    }

    companion object {

    }
}
