/*
 * Turns MomentWeather values into display text, using UnitFormatter for units and Localizer for
 * words. Each value formatter first checks the moment's have flag and the value's provided state.
 * The time helpers compare an update time with TimeUtil.now() and treat 0 as unknown.
 */
package yo.lib.mp.model.weather

import i18n.Localizer
import time.TimeUtil
import units.UnitFormatter
import units.UnitSymbols
import yo.lib.mp.model.yodata.YoNumber
import kotlin.math.roundToInt

/**
 * Texts of the weather values as the app shows them; "?" where the value is not known.
 */
object WeatherUtil {
    /**
     * Sixteen compass points clockwise from north, 22.5° apart, so index i covers i × 22.5°.
     * LONG_DIRECTIONS follows the same order and goes through Localizer.
     */
    private val SHORT_DIRECTIONS = arrayOf(
        "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW",
    )

    private val LONG_DIRECTIONS = arrayOf(
        "North", "North-northeast", "Northeast", "East-northeast",
        "East", "East-southeast", "Southeast", "South-southeast",
        "South", "South-southwest", "Southwest", "West-southwest",
        "West", "West-northwest", "Northwest", "North-northwest",
    )

    @JvmStatic
    fun formatTemperature(weather: MomentWeather, withPlusSign: Boolean, withUnitLetter: Boolean): String =
        formatTemperature(weather, weather.temperature, withPlusSign, withUnitLetter)

    /**
     * Whole degrees in the unit system's scale with "°", e.g. "-3°"; withPlusSign puts "+" before
     * values above zero, withUnitLetter adds the scale letter, e.g. "+21°C".
     */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, temperature: YoNumber, withPlusSign: Boolean, withUnitLetter: Boolean): String {
        if (!weather.have || !temperature.isProvided()) return "?"
        val value = UnitFormatter.format("temperature", temperature.value, false)
        val sign = if (withPlusSign && value.toInt() > 0) "+" else ""
        val symbol = UnitSymbols.symbolFor(UnitFormatter.unitFor("temperature"))
        // Without withUnitLetter only the symbol's first character is kept, so a symbol "°C"
        // leaves "°".
        return sign + value + if (withUnitLetter) symbol else symbol.substring(0, 1)
    }

    /**
     * "Visibility" and the distance, e.g. "Visibility 2.5 km".
     */
    @JvmStatic
    fun formatVisibility(weather: MomentWeather): String {
        val visibility = weather.visibility
        val value = if (!weather.have || !visibility.isProvided()) "?" else UnitFormatter.format("distance", visibility.value, true)
        return Localizer.localize("Visibility") + " " + value
    }

    /**
     * The pressure with its unit, e.g. "1013 hPa" or "29.91 inHg".
     */
    @JvmStatic
    fun formatPressureValue(weather: MomentWeather): String {
        val pressure = weather.pressure
        if (!weather.have || !pressure.isProvided()) return "?"
        return UnitFormatter.format("pressure", pressure.value, true)
    }

    /**
     * The pressure change in hPa per hour, or NaN when the weather gives none.
     */
    @JvmStatic
    fun selectTrend(weather: MomentWeather): Float {
        val trend = weather.pressure.trend
        // A trend with an error counts as unknown even when a number is present.
        if (!weather.have || trend.error != null || !trend.isProvided()) return Float.NaN
        return trend.value
    }

    /**
     * The compass point of 16 the wind blows from, e.g. "NW" when isShort, else "Northwest";
     * withDegrees adds the degrees, e.g. "NW 315°".
     */
    @JvmStatic
    fun formatWindDirection(degrees: Float, isShort: Boolean, withDegrees: Boolean): String {
        // The double modulo brings any angle into [0, 360), so -45 gives 315.
        val normalized = ((degrees % 360f) + 360f) % 360f
        // Rounds to the nearest point and wraps 16 to 0. 315 / 22.5 = 14 gives "NW"; 350 / 22.5 ≈
        // 15.6 rounds to 16 and wraps to "N".
        val index = (normalized / 22.5f).roundToInt() % 16
        var text = if (isShort) SHORT_DIRECTIONS[index] else Localizer.localize(LONG_DIRECTIONS[index])
        if (withDegrees) text += " " + normalized.roundToInt() + "°"
        return text
    }

    /**
     * How old the weather is, in whole seconds; -1 while its update time is not known.
     */
    @JvmStatic
    fun getWeatherAgeSec(weather: MomentWeather): Long {
        val time = weather.updateTime.value
        if (time == 0L) return -1L
        // Clamped at 0, so an update time ahead of the clock gives 0 rather than a negative age.
        // An age of 90,500 ms gives 90.
        return ((TimeUtil.now() - time) / 1000L).coerceAtLeast(0L)
    }

    /**
     * When the weather was updated, as its age: "Just now" under a minute, then e.g. "5 min ago"
     * and "2 h ago"; empty while the time is not known.
     */
    @JvmStatic
    fun formatUpdateTimeWhen(time: Long): String {
        if (time == 0L) return ""
        // Whole minutes, truncated: 59.9 minutes show "59 min ago" and 125 minutes show "2 h ago".
        // A time ahead of the clock falls under one minute and shows "Just now".
        val minutes = (TimeUtil.now() - time) / 60000L
        return when {
            minutes < 1 -> Localizer.get("Just now")
            minutes < 60 -> "$minutes " + Localizer.get("min ago")
            else -> "${minutes / 60} " + Localizer.get("h ago")
        }
    }
}
