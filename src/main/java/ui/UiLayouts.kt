/*
 * Exposes layout resource ids as static fields for Java callers.
 */
package ui

import yo.app.R

/**
 * Layouts of the weather settings screen.
 */
object UiLayouts {
    @JvmField val activityCurrentWeatherSettings = R.layout.current_weather_settings_activity
    @JvmField val weatherSettingsItem = R.layout.weather_settings_item
}
