/*
 * Checks WeatherIconPicker's choice from a MomentWeather's clouds, precipitation and thunderstorm,
 * and WeatherIcon's frame and alpha helpers, against known inputs and expected icons.
 */
package yo.lib.mp.model.weather.icon

import org.junit.Assert.assertEquals
import org.junit.Test
import yo.lib.mp.model.weather.MomentWeather

class WeatherIconTest {
    private val picker = WeatherIconPicker()

    /**
     * A null argument leaves the matching field unset.
     */
    private fun weather(clouds: String?, mode: String? = null, intensity: String? = null): MomentWeather {
        val w = MomentWeather()
        w.sky.clouds.value = clouds
        w.sky.precipitation.mode.value = mode
        w.sky.precipitation.intensity.value = intensity
        return w
    }

    @Test
    fun picksByPrecipitationThenCloudsAndDayTime() {
        // A second argument of true gives the night icon for a clear sky; false gives the day one.
        assertEquals(WeatherIcon.CLEAR_NIGHT, picker.pickForDayTime(weather("clear"), true))
        assertEquals(WeatherIcon.PARTLY_CLOUDY_DAY, picker.pickForDayTime(weather("partlyCloudy", "no"), false))
        assertEquals(WeatherIcon.OVERCAST, picker.pickForDayTime(weather("overcast"), true))
        // Precipitation wins over overcast clouds, and its intensity picks the icon.
        assertEquals(WeatherIcon.RAIN_HEAVY, picker.pickForDayTime(weather("overcast", "rain", "heavy"), false))
        // An unknown snow intensity gives the plain snow icon.
        assertEquals(WeatherIcon.SNOW, picker.pickForDayTime(weather("overcast", "snow", "unknown"), false))
        val storm = weather("overcast", "rain", "light")
        storm.sky.thunderstorm.value = 0.8f
        // A thunderstorm value of 0.8 wins over light rain.
        assertEquals(WeatherIcon.THUNDERSTORM, picker.pickForDayTime(storm, false))
        // With no clouds set, the picker gives UNSUPPORTED.
        assertEquals(WeatherIcon.UNSUPPORTED, picker.pickForDayTime(weather(null), false))
    }

    @Test
    fun intensityFramesAndChanceAlpha() {
        assertEquals("light", WeatherIcon.findPrecipitationIntensity(WeatherIcon.SNOW_LIGHT))
        assertEquals("unknown", WeatherIcon.findPrecipitationIntensity(WeatherIcon.HAIL))
        // A precipitation icon moves to its frame for the given intensity; other icons come back
        // unchanged.
        assertEquals(WeatherIcon.RAIN_LIGHT, WeatherIcon.pickFrameIndexForIntensity(WeatherIcon.RAIN_HEAVY, "light"))
        assertEquals(WeatherIcon.FAIR_DAY, WeatherIcon.pickFrameIndexForIntensity(WeatherIcon.FAIR_DAY, "heavy"))
        // NaN and 0.7 give full alpha, while 0.25 gives 0.65.
        assertEquals(1f, WeatherIcon.computePrecipitationChanceAlpha(Float.NaN), 0f)
        assertEquals(1f, WeatherIcon.computePrecipitationChanceAlpha(0.7f), 0f)
        assertEquals(0.65f, WeatherIcon.computePrecipitationChanceAlpha(0.25f), 0.001f)
    }
}
