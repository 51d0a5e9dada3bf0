/*
 * Groups a moment's sky values. MomentWeather.readJson fills clouds, precipitation and
 * thunderstorm, and sets overcastTransitionPhase from the clouds.
 */
package yo.lib.mp.model.weather

import yo.lib.mp.model.yodata.YoNumber
import yo.lib.mp.model.yodata.YoString

/**
 * The sky part of a moment's weather.
 */
class WeatherSky {
    /**
     * "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast".
     */
    @JvmField
    val clouds = YoString()

    /**
     * The clouds the sky is turning into.
     */
    @JvmField
    val cloudsNext = YoString()

    /**
     * How far the sky is covered over, 0 (not at all) to 1 (overcast).
     */
    @JvmField
    var overcastTransitionPhase = 0f

    @JvmField
    val precipitation = Precipitation()

    /**
     * Chance of a thunderstorm, 0..1.
     */
    @JvmField
    val thunderstorm = YoNumber()
}

/**
 * Keeps mode and intensity as strings, plus a probability read beside them.
 */
class Precipitation {
    /**
     * "no", "rain", "snow", "mixed" or "hail".
     */
    @JvmField
    val mode = YoString()

    /**
     * "light", "regular", "heavy" or "unknown".
     */
    @JvmField
    val intensity = YoString()

    /**
     * Chance of precipitation, 0..1; NaN when not given.
     */
    @JvmField
    var probability = Float.NaN

    /**
     * Whether something falls: a mode is given and it is not "no".
     */
    fun have(): Boolean {
        val m = mode.value
        // A missing mode counts as nothing falling, as does "no"; "mixed" or "hail" count as
        // falling.
        return m != null && m != "no"
    }
}
