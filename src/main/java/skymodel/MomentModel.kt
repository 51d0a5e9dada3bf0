package skymodel

import astro.SunMoonState
import rs.lib.mp.time.Moment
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

    fun getAstro(): Astro = astro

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
    }

    class Astro {
        private val sunMoonState = SunMoonState()

        fun getSunMoonState(): SunMoonState = sunMoonState
    }
}
