/*
 * Enqueues a WeatherDownloadWorker job for the home location, with its request id and client item,
 * on each tick of one CountdownTimer while started. The isStarted flag guards start and stop, so
 * repeated calls do nothing and the tick listener is added and removed only once.
 */
package weatherupdate

import d8.CountdownTimer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.host.YoHost
import yo.host.worker.WeatherDownloadWorker

/**
 * For hosts without WorkManager: every hour, while started, it asks for the home location's
 * [requestId] weather on behalf of [clientItem]; with [updateOnStart] also at once when started.
 */
open class HourlyWeatherController(
    private val requestId: String,
    private val clientItem: String,
    private val updateOnStart: Boolean
) {
    private val timer = CountdownTimer(3600000L)
    /**
     * One listener instance, so stop removes exactly the listener that start added.
     */
    private val tickListener = EventListener<Event> { update() }

    var isStarted = false
        private set

    fun start() {
        if (isStarted) return
        isStarted = true
        timer.onTick.add(tickListener)
        timer.start()
        if (updateOnStart) update()
    }

    fun stop() {
        if (!isStarted) return
        isStarted = false
        timer.stop()
        timer.onTick.remove(tickListener)
    }

    private fun update() {
        // With no resolved home id this tick asks for nothing; the next tick tries again.
        val homeId = YoHost.getInstance().model.locationManager.resolveHomeId() ?: return
        WeatherDownloadWorker.enqueue(homeId, requestId, clientItem)
    }
}
