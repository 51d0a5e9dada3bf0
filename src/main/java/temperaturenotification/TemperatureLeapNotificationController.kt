package temperaturenotification

import android.app.Application
import weatherupdate.HourlyWeatherController

/**
 * The in-process temperature-change check, for hosts without WorkManager: every hour, while started, it asks for
 * the home location's current weather, which the temperature-change notification compares.
 */
class TemperatureLeapNotificationController(private val application: Application) :
    HourlyWeatherController("current", "temperature_change_check", false)
