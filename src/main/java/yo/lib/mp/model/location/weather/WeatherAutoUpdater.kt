/*
 * A CountdownTimer drives the updater. Every call to update stops the timer first, then either
 * re-arms it for the time left or enqueues a download. WeatherRecord calls update after each load
 * and whenever presentationSafeExpirationAge changes, so the timer always follows the record's
 * latest state. After a download is enqueued the timer stays stopped until the record loads again.
 */
package yo.lib.mp.model.location.weather

import d8.CountdownTimer
import network.NetworkUtils
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import time.TimeUtil
import yo.host.YoHost
import yo.host.worker.WeatherDownloadWorker

/**
 * Asks WeatherDownloadWorker for the weather of its record once the record has expired, and
 * waits for the expiry while it has not. With connection detection supported it asks only while
 * the device is online, and looks again a minute later while it is not.
 */
class WeatherAutoUpdater(private val record: WeatherRecord) {
    /**
     * While false, a download is requested without checking whether the device is online.
     */
    private var connectionDetectionSupported = false
    private val timer = CountdownTimer(0L, 1)
    private val tickListener = EventListener<Event> { update() }

    init {
        timer.onTick.add(tickListener)
    }

    fun setConnectionDetectionSupported(value: Boolean) {
        connectionDetectionSupported = value
    }

    internal fun update() {
        // Stopping first leaves at most one pending tick, whichever path runs next.
        timer.stop()
        // With no location id the timer stays stopped until update is called again.
        val id = record.locationId ?: return
        if (!record.isExpired) {
            // Example: updated at t, with an expiration age of 30 minutes, and now is t + 10
            // minutes, so the timer is set for 20 minutes.
            schedule(record.updateTime + record.expirationAge - TimeUtil.now())
            return
        }
        if (connectionDetectionSupported && !NetworkUtils.isOnline(YoHost.getInstance().context)) {
            // Offline: checks again in one minute instead of downloading.
            schedule(60000L)
            return
        }
        // No timer is armed after this call; the next update comes from the record's load.
        WeatherDownloadWorker.enqueue(id, record.requestId, record.location.name)
    }

    private fun schedule(delay: Long) {
        // Reset and a new delay make each schedule count from now rather than continuing an
        // earlier countdown.
        timer.reset()
        timer.setDelay(delay)
        timer.start()
    }

    fun dispose() {
        timer.stop()
        timer.onTick.remove(tickListener)
    }
}
