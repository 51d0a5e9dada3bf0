/*
 * Combines the current and forecast records for one location. Each record's change is relayed
 * through the single onChange. After start, every change to the location reloads both records.
 * Before start, nothing here loads them.
 */
package yo.lib.mp.model.location.weather

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.location.Location

/**
 * The weather of a location, current and forecast, as the weather cache holds it for the location
 * selected; once started by the moment model that shows it, read again when the location changes.
 * [onChange] tells of a change of either.
 */
class LocationWeather(val location: Location) {
    @JvmField
    val onChange = Signal<Any?>()

    @JvmField
    val current = WeatherRecord(location, "current")

    @JvmField
    val forecast = WeatherRecord(location, "forecast")

    private val locationListener = EventListener<Event> { load() }
    private val recordListener = EventListener<Any?> { onChange.dispatch(null) }

    /**
     * Keeps start from adding the location listener twice.
     */
    private var started = false

    init {
        current.onChange.add(recordListener)
        forecast.onChange.add(recordListener)
    }

    fun start() {
        if (started) return
        started = true
        location.onChange.add(locationListener)
        // Loads immediately instead of waiting for the first change to the location.
        load()
    }

    private fun load() {
        current.load()
        // Each record fires its own change, so onChange fires twice per load: first for current,
        // then for forecast.
        forecast.load()
    }

    fun dispose() {
        location.onChange.remove(locationListener)
        current.dispose()
        forecast.dispose()
        onChange.dispose()
    }
}
