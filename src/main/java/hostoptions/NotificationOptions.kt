/*
 * Reads and writes notification flags through two options sections: the ongoing flag under
 * "notification" and the temperature flag under "notification.temperature". Both read as true when
 * unset. Availability comes from the model, not from the stored options.
 */
package hostoptions

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.OptionsSection

/**
 * The user's notification options: the ongoing (status bar) weather notification and the
 * temperature-change notification. The ongoing one is on by default.
 */
object NotificationOptions : OptionsSection("notification") {
    val temperature = Temperature

    @JvmStatic
    fun isAvailable(): Boolean = YoModel.areNotificationsAvailable

    @JvmStatic
    fun isOngoingEnabled(): Boolean = getBoolean("ongoing", true)

    @JvmStatic
    fun setOngoingEnabled(enabled: Boolean) = setBoolean("ongoing", enabled)

    object Temperature : OptionsSection("notification.temperature") {
        fun isEnabled(): Boolean = getBoolean("enabled", true)

        fun setEnabled(enabled: Boolean) = setBoolean("enabled", enabled)
    }
}
