/*
 * Keeps the weather for a moment at a location up to date and fires onChange on each change. One
 * listener watches both the location's weather and the moment. On each change, updateWeather picks
 * the current record or the forecast interval containing the moment and copies it into weather.
 * The constructor starts the location's weather and fills weather immediately. dispose must be
 * called to detach these listeners. update and Day compute the sun and moon separately from the
 * weather and do nothing while the location info is unknown.
 */
package yo.lib.mp.model.location.moment

import astro.SunMoonState
import astro.SunTimes
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.time.Moment
import time.TimeUtil
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.MomentWeather

/**
 * A moment at [location], the weather there then and where the sun and the moon stand: the
 * current weather while the moment is live, else the forecast interval the moment falls in (the
 * current weather when none does). [onChange] tells of each new weather.
 */
class MomentModel(@JvmField val location: Location, val name: String) {
    @JvmField
    val moment = Moment()

    @JvmField
    val weather = MomentWeather()

    @JvmField
    val weatherController = MomentWeatherController()

    @JvmField
    val onChange = Signal<Any?>()

    private val astro = Astro()

    /**
     * The local day the moment falls in, at the place.
     */
    val day = Day()

    /**
     * A single listener registered on two sources, so dispose can remove it from both.
     */
    private val weatherListener = EventListener<Any?> { updateWeather() }

    init {
        location.weather.onChange.add(weatherListener)
        moment.changeEvent.add(weatherListener)
        // Starting loads the weather records before the first read; a repeated start does nothing.
        location.weather.start()
        // Fills weather before any outside listener can attach, so the first read already has
        // data.
        updateWeather()
    }

    fun getAstro(): Astro = astro

    /**
     * Tells the listeners that the moment, the place or the weather changed.
     */
    fun apply() {
        onChange.dispatch(null)
    }

    /**
     * Recomputes the sun and the moon; false while the location's info is not known.
     */
    fun update(): Boolean {
        // Returns early with the previous sun and moon state unchanged.
        val info = location.getInfo() ?: return false
        astro.getSunMoonState().update(moment.gmt, info.earthPosition)
        return true
    }

    private fun updateWeather() {
        val current = location.weather.current
        val forecast = location.weather.forecast
        // A live moment always uses the current record, even when a forecast interval also covers
        // the present.
        val interval = if (moment.isLive()) null else findInterval(forecast.weatherJson, moment.gmt)
        // The record is picked to match the interval choice, so provider, link, substituted flag
        // and update time describe the same answer the weather was read from.
        val record = if (interval != null) forecast else current
        // For a moment at 14:00 that is not live, with an interval from 12:00 to 15:00, that
        // interval is read; with no matching interval, the current weather is read.
        weather.readJson(interval ?: current.weatherJson)
        weather.providerId = record.providerId
        weather.link = record.link?.let { MomentWeather.Link(it) }
        weather.substituted = record.isSubstituted
        weather.updateTime.value = record.updateTime
        // When the read gives no weather (have is false), the controller is set to null.
        weatherController.providerWeather = if (weather.have) weather else null
        // Fires on every call, including when the copied values did not change.
        onChange.dispatch(null)
    }

    /**
     * The forecast interval that holds [time]: "intervals"/"interval" of the forecast, each with
     * its "start" and "end" as ISO dates.
     */
    private fun findInterval(forecast: JsonObject?, time: Long): JsonObject? {
        // A missing forecast or a missing "intervals/interval" array gives null, and the caller
        // falls back to current.
        val intervals = JsonHelper.getArray(forecast, "intervals/interval") ?: return null
        return intervals.filterIsInstance<JsonObject>().firstOrNull {
            val start = TimeUtil.parseTimestamp(JsonHelper.getString(it, "start"))
            val end = TimeUtil.parseTimestamp(JsonHelper.getString(it, "end"))
            // Intervals are half-open: a time equal to one interval's end belongs to the next, and
            // the first match in array order wins.
            time >= start && time < end
        }
    }

    fun dispose() {
        location.weather.onChange.remove(weatherListener)
        moment.changeEvent.remove(weatherListener)
        // Disposes only this model's own signal; location.weather keeps running and keeps its own
        // listeners.
        onChange.dispose()
    }

    class Astro {
        private val sunMoonState = SunMoonState()

        fun getSunMoonState(): SunMoonState = sunMoonState
    }

    inner class Day {
        /**
         * Sunrise and sunset of the day at the place, in local time; 0 where the sun does not rise
         * or set that day (polar night or polar day). Throws while the location's info is not
         * known.
         */
        fun getSunRiseSetTime(): SunRiseSetTime {
            // Throws IllegalStateException while the location info is null.
            val info = checkNotNull(location.getInfo()) { "location info missing" }
            val timeZone = moment.timeZone
            val dayStart = moment.getLocalDayStart()
            // SunTimes gets the local day start converted to GMT, and its results are offsets in
            // milliseconds within that day. inDay adds each offset back to the local day start.
            val times = SunTimes(info.earthPosition, TimeUtil.localToGmt(dayStart, timeZone), timeZone, "sunRiseSet")
            return SunRiseSetTime(inDay(dayStart, times.sunriseMillis()), inDay(dayStart, times.sunsetMillis()))
        }

        /**
         * SunTimes gives 0 or a whole day when the sun stays down or up: no time then.
         */
        private fun inDay(dayStart: Long, millis: Long): Long =
            if (millis <= 0L || millis >= TimeUtil.DAY) 0L else dayStart + millis
    }

    /**
     * A 0 in either field means the sun does not rise or does not set that day.
     */
    class SunRiseSetTime(val sunrise: Long, val sunset: Long)
}

/**
 * Holds the weather the provider gave for the model's location and moment; null while none is
 * known.
 */
class MomentWeatherController {
    /**
     * Written only by MomentModel.updateWeather, after each weather read.
     */
    var providerWeather: MomentWeather? = null
}
