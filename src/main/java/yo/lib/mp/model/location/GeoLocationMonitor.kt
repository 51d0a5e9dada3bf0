package yo.lib.mp.model.location

import android.app.Application
import app.util.Logger
import geo.GeoLocation

/**
 * Follows the device's geo location for the location manager: once the info of a geo location is
 * known, it is handed to the manager, which makes it home while geo location is on.
 */
class GeoLocationMonitor(private val manager: LocationManager) {
    /**
     * Where the device's location comes from; the host picks it by id.
     */
    interface LocationService {
        val id: String
    }

    /**
     * The platform's own location provider.
     */
    class AndroidLocationService(val application: Application, override val id: String) : LocationService

    var locationService: LocationService? = null
        private set

    fun setLocationService(service: LocationService) {
        if (TRACE) {
            Logger.info("GeoLocationMonitor.setLocationService(), id=${service.id}")
        }
        locationService = service
    }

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

        /**
         * The location service used unless the debug options name another.
         */
        const val defaultGeoLocationServiceId = "android"
    }
}
