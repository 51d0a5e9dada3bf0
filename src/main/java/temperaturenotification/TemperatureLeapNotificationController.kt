package temperaturenotification

import android.app.Application
import d8.CountdownTimer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.host.YoHost
import yo.host.worker.WeatherDownloadWorker

/**
 * The in-process temperature-change check, for hosts without WorkManager: every hour, while started, it asks for
 * the home location's current weather, which the temperature-change notification compares.
 */
class TemperatureLeapNotificationController(private val application: Application) {
    private val timer = CountdownTimer(3600000L)
    private val tickListener = EventListener<Event> { update() }

    var isStarted = false
        private set

    fun start() {
        if (isStarted) return
        isStarted = true
        timer.onTick.add(tickListener)
        timer.start()
    }

    fun stop() {
        if (!isStarted) return
        isStarted = false
        timer.stop()
        timer.onTick.remove(tickListener)
    }

    private fun update() {
        val homeId = YoHost.getInstance().model.locationManager.resolveHomeId() ?: return
        WeatherDownloadWorker.enqueue(homeId, "current", "temperature_change_check")
    }
}
