/*
 * Turns a moment's sky into one icon frame, checking thunderstorm first, then falling
 * precipitation, then cloud cover.
 */
package yo.lib.mp.model.weather.icon

import yo.lib.mp.model.weather.MomentWeather

/**
 * Chooses the weather icon frame for a moment's weather.
 */
class WeatherIconPicker {
    /**
     * A thunderstorm chance over 0.5 gives the thunderstorm icon; then falling rain or snow its
     * icon of the given intensity (regular when unknown), mixed precipitation and hail theirs;
     * otherwise the clouds give the icon, in its night form at night where there is one. Weather
     * without clouds given is UNSUPPORTED.
     */
    fun pickForDayTime(weather: MomentWeather, isNight: Boolean): Int {
        val sky = weather.sky
        val thunderstorm = sky.thunderstorm.value
        // NaN, a chance not given, never counts as a thunderstorm.
        if (!thunderstorm.isNaN() && thunderstorm > 0.5f) return WeatherIcon.THUNDERSTORM
        val precipitation = sky.precipitation
        // When have() is false the mode is not looked at and the clouds decide.
        if (precipitation.have()) {
            val intensity = precipitation.intensity.value ?: "unknown"
            // An unknown intensity keeps the regular rain or snow frame; any other mode falls
            // through to the clouds.
            when (precipitation.mode.value) {
                "rain" -> return WeatherIcon.pickFrameIndexForIntensity(WeatherIcon.RAIN, intensity)
                "snow" -> return WeatherIcon.pickFrameIndexForIntensity(WeatherIcon.SNOW, intensity)
                "mixed" -> return WeatherIcon.MIXED
                "hail" -> return WeatherIcon.HAIL
            }
        }
        // Overcast and unsupported return at once, having no night frame; partly cloudy at night
        // gives 4 + 1 = 5, PARTLY_CLOUDY_NIGHT.
        val day = when (sky.clouds.value) {
            "clear" -> WeatherIcon.CLEAR_DAY
            "fair" -> WeatherIcon.FAIR_DAY
            "partlyCloudy" -> WeatherIcon.PARTLY_CLOUDY_DAY
            "mostlyCloudy" -> WeatherIcon.MOSTLY_CLOUDY_DAY
            "overcast" -> return WeatherIcon.OVERCAST
            else -> return WeatherIcon.UNSUPPORTED
        }
        // Each night frame follows its day frame.
        return if (isNight) day + 1 else day
    }
}
