package rainnotification

import android.app.Application
import weatherupdate.HourlyWeatherController

/**
 * The in-process rain check, for hosts without WorkManager: every hour, while started, it asks for
 * the home location's nowcasting weather, which the rain notification reads.
 */
class RainNotificationController(private val application: Application) :
    HourlyWeatherController("nowcasting", "rain_notification", false)
