/*
 * Keeps the current unit system id, metric until setUnitSystem is called; getDefaultUnitSystem
 * only reports a system and sets nothing.
 */
package units

import java.util.Locale

/**
 * The unit system the app shows values in. The options keep the chosen id.
 */
object UnitManager {
    const val METRIC = "metric"
    const val US = "us"

    /**
     * Countries that use US customary units.
     */
    private val US_COUNTRIES = setOf("US", "LR", "MM")

    @JvmStatic
    var unitSystem: String = METRIC
        /**
         * Only setUnitSystem writes it, and that rejects any id but METRIC or US with
         * IllegalArgumentException.
         */
        private set

    /**
     * US units in the countries that use them, metric elsewhere.
     */
    @JvmStatic
    fun getDefaultUnitSystem(): String = if (Locale.getDefault().country in US_COUNTRIES) US else METRIC

    @JvmStatic
    fun setUnitSystem(id: String) {
        require(id == METRIC || id == US) { "Unknown unit system $id" }
        unitSystem = id
    }
}
