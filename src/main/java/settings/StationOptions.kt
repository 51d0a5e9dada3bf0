/*
 * Stores one station id per location id in the options section. The settings screen writes null to
 * hand the choice back to the provider.
 */
package settings

import yo.lib.mp.model.options.OptionsSection

/**
 * The weather station the user picked for each location's current weather; none means the
 * provider picks one.
 */
object StationOptions : OptionsSection("currentWeatherStations") {
    fun getStationId(locationId: String): String? = getString(locationId)

    fun setStationId(locationId: String, stationId: String?) = put(locationId, stationId)
}
