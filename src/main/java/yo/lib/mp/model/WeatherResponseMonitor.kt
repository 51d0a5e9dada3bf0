/*
 * Counts consecutive failed weather loads and keeps the last error, updated on each finish event
 * from WeatherManager once start has run; a single success resets the count to 0.
 */
package yo.lib.mp.model

import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.TaskFinishEvent
import yo.lib.mp.model.weather.WeatherManager

/**
 * Watches the weather loads as they finish: how many failed in a row, and the last error.
 */
class WeatherResponseMonitor {
    var consecutiveErrorCount = 0
        private set

    var lastError: RsError? = null
        private set

    private var isStarted = false

    private val onWeatherTaskFinish = EventListener<Any?> { e ->
        val error = (e as TaskFinishEvent).task.error
        if (error == null) {
            consecutiveErrorCount = 0
        } else {
            consecutiveErrorCount++
        }
        // Set on every finish, so a success clears lastError to null.
        lastError = error
    }

    fun start() {
        check(!isStarted) { "WeatherResponseMonitor already started" }
        isStarted = true
        WeatherManager.onWeatherTaskFinish.add(onWeatherTaskFinish)
    }
}
