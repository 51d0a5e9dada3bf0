/*
 * Maps the unit ids used by UnitFormatter to the text shown after a value.
 */
package units

/**
 * Display symbols of the unit ids.
 */
object UnitSymbols {
    /**
     * Keys match the unit ids of UnitFormatter's metric and US maps.
     */
    private val symbols = mapOf(
        "c" to "°C",
        "f" to "°F",
        "mps" to "m/s",
        "mph" to "mph",
        "hpa" to "hPa",
        "inhg" to "inHg",
        "km" to "km",
        "mile" to "mi",
    )

    /**
     * The symbol shown after a value in the unit; an unknown id is shown as it is.
     */
    @JvmStatic
    fun symbolFor(unitId: String): String = symbols[unitId] ?: unitId

    @JvmStatic
    fun getSymbol(unitId: String): String = symbolFor(unitId)
}
