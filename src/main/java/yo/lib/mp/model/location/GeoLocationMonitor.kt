package yo.lib.mp.model.location

import app.util.Logger
import geo.GeoLocation

/**
 * Follows the device's geo location for the location manager: once the info of a geo location is
 * known, it is handed to the manager, which makes it home while geo location is on.
 */
class GeoLocationMonitor(private val manager: LocationManager) {
    /**
     * The info of the location at these coordinates arrived from the server.
     */
    fun locationInfoKnown(latitude: Float, longitude: Float, altitude: Double, accuracy: Float, info: LocationInfo) {
        if (TRACE) {
            Logger.info("GeoLocationMonitor.locationInfoKnown(), ($latitude, $longitude), id=${info.id}")
        }
        val location = GeoLocation()
        location.latitude = latitude.toDouble()
        location.longitude = longitude.toDouble()
        location.altitude = altitude
        location.accuracy = accuracy
        manager.onGeoLocationInfoKnown(location, info)
        manager.apply()
    }

    companion object {
        /**
         * Logs the geo location flow.
         */
        @JvmField
        var TRACE = false
    }
}
