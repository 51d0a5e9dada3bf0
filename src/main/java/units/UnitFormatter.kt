/*
 * Looks up the unit for an aspect in the current system's map, converts the value from its base
 * unit and formats it by unit. unitFor throws on an aspect outside the four, and format goes
 * through it, so format throws too, while UnitSystem.symbol returns null. The unit id then picks
 * the conversion in convert, the rounding in format and the display symbol from UnitSymbols.
 */
package units

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Formats a value of an aspect ("temperature", "wind_speed", "pressure", "distance") in the unit
 * the unit system shows it in. Values come in Celsius, m/s, hPa and metres.
 */
object UnitFormatter {
    private val metricUnits = mapOf("temperature" to "c", "wind_speed" to "mps", "pressure" to "hpa", "distance" to "km")
    private val usUnits = mapOf("temperature" to "f", "wind_speed" to "mph", "pressure" to "inhg", "distance" to "mile")

    /**
     * The unit id the current unit system shows the aspect in.
     */
    @JvmStatic
    fun unitFor(aspect: String): String {
        // Any system id other than US falls back to the metric map.
        val units = if (UnitManager.unitSystem == UnitManager.US) usUnits else metricUnits
        return units[aspect] ?: throw IllegalArgumentException("Unknown aspect $aspect")
    }

    /**
     * The unit system values are shown in now.
     */
    @JvmStatic
    fun current(): UnitSystem = UnitSystem(if (UnitManager.unitSystem == UnitManager.US) usUnits else metricUnits)

    /**
     * Like current(), each call builds a new UnitSystem over the map chosen at the time of the
     * call.
     */
    @JvmStatic
    fun getUnitSystem(): UnitSystem = current()

    /**
     * The unit ids a unit system shows each aspect in.
     */
    class UnitSystem(private val units: Map<String, String>) {
        /**
         * The unit id the aspect is shown in (its symbol comes from UnitSymbols); null for an
         * aspect the system has no unit for.
         */
        fun symbol(aspect: String): String? = units[aspect]

        fun getUnit(aspect: String): String? = symbol(aspect)
    }

    /**
     * The value in the current unit, rounded as the unit is shown, followed by its symbol when
     * withSymbol.
     */
    @JvmStatic
    fun format(aspect: String, value: Float, withSymbol: Boolean): String {
        val unit = unitFor(aspect)
        val v = convert(unit, value)
        // Pressure in inHg keeps two decimals: 1013 hPa gives 29.91389, printed 29.91. Other units
        // are rounded to whole numbers: 10 m/s gives 22.37 mph, printed 22.
        val text = when (unit) {
            "inhg" -> String.format(Locale.US, "%.2f", v)
            // Short distances keep one decimal, e.g. 2.5 km; from 10 on whole units.
            "km", "mile" -> if (abs(v) < 10) trimZero(String.format(Locale.US, "%.1f", v)) else v.roundToInt().toString()
            else -> v.roundToInt().toString()
        }
        return if (withSymbol) text + " " + UnitSymbols.symbolFor(unit) else text
    }

    /**
     * The value alone or with its symbol, as format gives it.
     */
    @JvmStatic
    fun formatValue(aspect: String, value: Float, withSymbol: Boolean): String = format(aspect, value, withSymbol)

    /**
     * A whole short distance drops its decimal: 3000 m gives "3.0", printed 3.
     */
    private fun trimZero(s: String): String = if (s.endsWith(".0")) s.substring(0, s.length - 2) else s

    /**
     * For example, 20 °C gives 20 × 9 / 5 + 32 = 68 °F. Ids without an entry, such as c, mps and
     * hpa, pass unchanged.
     */
    private fun convert(unit: String, value: Float): Float = when (unit) {
        "f" -> value * 9f / 5f + 32f
        "mph" -> value * 2.2369363f
        "inhg" -> value * 0.02953f
        "km" -> value / 1000f
        "mile" -> value / 1609.344f
        else -> value
    }
}
