package weatherupdate

import android.app.Application

/**
 * The in-process weather update, for hosts without WorkManager: every hour, while started, it asks
 * for the home location's current weather.
 */
class WeatherUpdateController(private val application: Application) :
    HourlyWeatherController("current", "weather_update", true)
