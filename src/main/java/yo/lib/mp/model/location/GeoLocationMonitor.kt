/*
 * Connects one pluggable location service to the location manager. Every manager change calls
 * update, which starts the service while geo location is on and stops it otherwise; each location
 * the service reports goes to the downloader. locationInfoKnown hands a location's info to the
 * manager and applies it. That dispatches onChange and so runs update again, and the start it
 * makes finds the service already running and does nothing.
 */
package yo.lib.mp.model.location

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.LocationListener
import android.os.Looper
import androidx.core.content.ContextCompat
import app.util.Logger
import geo.GeoLocation
import rs.lib.mp.event.Event

/**
 * Follows the device's geo location for the location manager: once the info of a geo location is
 * known, it is handed to the manager, which makes it home while geo location is on.
 * While geo location is on, the location service hands each new device location to the downloader.
 */
class GeoLocationMonitor(private val manager: LocationManager) {
    /**
     * Where the device's location comes from; the host picks it by id.
     */
    interface LocationService {
        val id: String

        /**
         * Hands the device's location to [onLocation] now if known, then each new one, until [stop].
         */
        fun start(onLocation: (GeoLocation) -> Unit)

        fun stop()
    }

    /**
     * The platform's own location provider; without the location permission it reads nothing.
     */
    class AndroidLocationService(val application: Application, override val id: String) : LocationService, LocationListener {
        /**
         * The platform's location service, reached through the Application.
         */
        private val platform = application.getSystemService(android.location.LocationManager::class.java)
        /**
         * Also serves as the running flag: it is non-null exactly while updates are requested.
         */
        private var onLocation: ((GeoLocation) -> Unit)? = null

        override fun start(onLocation: (GeoLocation) -> Unit) {
            val permission = ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION)
            // A second start while running is ignored, so repeated update calls never register
            // twice. Without the coarse location permission nothing starts. Because onLocation
            // stays null in that case, a later start after the permission is granted can still
            // succeed.
            if (this.onLocation != null || permission != PackageManager.PERMISSION_GRANTED) return
            this.onLocation = onLocation
            // A fix the platform already holds is delivered at once, before any update arrives.
            platform.getLastKnownLocation(PROVIDER)?.let { onLocationChanged(it) }
            // The interval is 60 s and the distance 1000 m. Callbacks come on the main looper, so
            // onLocationChanged runs on the main thread.
            platform.requestLocationUpdates(PROVIDER, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, this, Looper.getMainLooper())
        }

        override fun stop() {
            // Stopping a service that is not running does nothing.
            if (onLocation == null) return
            onLocation = null
            platform.removeUpdates(this)
        }

        override fun onLocationChanged(location: android.location.Location) {
            val geoLocation = GeoLocation()
            geoLocation.latitude = location.latitude
            geoLocation.longitude = location.longitude
            geoLocation.altitude = location.altitude
            geoLocation.accuracy = location.accuracy
            // After stop, onLocation is null, so a late callback is dropped.
            onLocation?.invoke(geoLocation)
        }
    }

    /**
     * Made on first use, so no downloader exists until a location is reported.
     */
    private val downloader by lazy { SimpleGeoLocationInfoDownloader() }

    init {
        // Every manager change re-evaluates the service, whatever the delta holds.
        manager.onChange.add { _: Event -> update() }
    }

    var locationService: LocationService? = null
        private set

    fun setLocationService(service: LocationService) {
        if (TRACE) {
            Logger.info("GeoLocationMonitor.setLocationService(), id=${service.id}")
        }
        // The old service is stopped before the switch, so two services never run at once.
        locationService?.stop()
        locationService = service
        update()
    }

    /**
     * The service runs while geo location is on.
     */
    private fun update() {
        val service = locationService ?: return
        // Reads isGeoLocationOn directly, so a call right after a switch starts or stops the
        // service without waiting for a manager change.
        if (manager.isGeoLocationOn) service.start { downloader.download(it, false) } else service.stop()
    }

    /**
     * The info of the location at these coordinates arrived from the server.
     */
    fun locationInfoKnown(latitude: Float, longitude: Float, altitude: Double, accuracy: Float, info: LocationInfo) {
        if (TRACE) {
            Logger.info("GeoLocationMonitor.locationInfoKnown(), ($latitude, $longitude), id=${info.id}")
        }
        val location = GeoLocation()
        // Latitude and longitude arrive as Float and are widened here; precision lost when they
        // were narrowed does not come back.
        location.latitude = latitude.toDouble()
        location.longitude = longitude.toDouble()
        location.altitude = altitude
        location.accuracy = accuracy
        manager.onGeoLocationInfoKnown(location, info)
        // Applying here dispatches the manager's change and saves the manager.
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

        /**
         * Coarse location is enough for a city's weather.
         */
        private const val PROVIDER = android.location.LocationManager.NETWORK_PROVIDER
        /**
         * Sixty seconds between updates, in milliseconds.
         */
        private const val UPDATE_INTERVAL_MS = 60_000L
        /**
         * Metres of movement needed before an update.
         */
        private const val UPDATE_DISTANCE_M = 1000f
    }
}
