package skymodel

import astro.SunMoonState
import rs.lib.mp.event.Signal
import astro.SunTimes
import rs.lib.mp.time.Moment
import time.TimeUtil
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.weather.MomentWeather

/**
 * A place and a moment, and where the sun and the moon stand there then.
 */
class MomentModel {
    val moment = Moment()
    val location = Location()

    /**
     * The weather at the moment and place.
     */
    val weather = MomentWeather()
    private val astro = Astro()

    /**
     * The local day the moment falls in, at the place.
     */
    val day = Day()

    /**
     * Dispatched by [apply], after the moment, the place or the weather was changed.
     */
    val onChange = Signal<Any?>()

    fun getAstro(): Astro = astro

    /**
     * Tells the listeners that the moment, the place or the weather changed.
     */
    fun apply() {
        onChange.dispatch(null)
    }

    /**
     * Recomputes the sun and the moon; false while no location is known.
     */
    fun update(): Boolean {
        val info = location.getInfo() ?: return false
        astro.getSunMoonState().update(moment.gmt, info.earthPosition)
        return true
    }

    class Location {
        private var info: LocationInfo? = null

        fun getInfo(): LocationInfo? = info

        fun setInfo(value: LocationInfo?) {
            info = value
        }

        /**
         * The info of the city, for a district the city it lies in; null while no location is known.
         */
        fun resolveCityInfo(): LocationInfo? = info?.let { it.cityInfo ?: it }
    }

    class Astro {
        private val sunMoonState = SunMoonState()

        fun getSunMoonState(): SunMoonState = sunMoonState
    }

    inner class Day {
        /**
         * Sunrise and sunset of the day at the place, in local time; 0 where the sun does not rise
         * or set that day (polar night or polar day). Throws while no location is known.
         */
        fun getSunRiseSetTime(): SunRiseSetTime {
            val info = checkNotNull(location.getInfo()) { "location info missing" }
            val timeZone = moment.timeZone
            val dayStart = moment.getLocalDayStart()
            val times = SunTimes(info.earthPosition, TimeUtil.localToGmt(dayStart, timeZone), timeZone, "sunRiseSet")
            return SunRiseSetTime(inDay(dayStart, times.sunriseMillis()), inDay(dayStart, times.sunsetMillis()))
        }

        /**
         * SunTimes gives 0 or a whole day when the sun stays down or up: no time then.
         */
        private fun inDay(dayStart: Long, millis: Long): Long =
            if (millis <= 0L || millis >= TimeUtil.DAY) 0L else dayStart + millis
    }

    class SunRiseSetTime(val sunrise: Long, val sunset: Long)
}
