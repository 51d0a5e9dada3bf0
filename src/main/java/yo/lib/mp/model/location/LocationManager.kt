/*
 * Keeps home, the selection, the recents and the geo location state, and gathers every change into
 * one pending delta until apply. Setters and select calls mark flags in the delta. apply clears
 * it, writes through the repository once the manager is started, and then dispatches it. Ids are
 * normalized on the way in, and "#home" is resolved late through resolveHomeId, so what it means
 * follows geo location and the fixed home.
 */
package yo.lib.mp.model.location

import geo.GeoLocation
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

/**
 * The app's locations: the home (a fixed one, or the geo location while that is on), the selected
 * one and the recently selected ones. Changes collect in a [LocationManagerDelta] and are
 * dispatched on [onChange] by [apply], which also saves the manager.
 */
class LocationManager {
    /**
     * Dispatches a [DeltaEvent] whose delta is the [LocationManagerDelta] applied.
     */
    @JvmField
    val onChange = Signal<Event>()

    /**
     * Loads the stored state; null once it has finished.
     */
    var loadTask: LocationManagerLoadTask? = LocationManagerLoadTask(this)

    /**
     * Built with this manager during construction.
     */
    val repository = LocationManagerRepository(this)

    /**
     * Made during construction; its init adds a listener to onChange, so every later apply reaches
     * it.
     */
    val geoLocationMonitor = GeoLocationMonitor(this)

    /**
     * Null while nothing is pending; requestDelta creates it and apply clears it.
     */
    private var delta: LocationManagerDelta? = null

    var isStarted = false
        private set

    /**
     * The home the user chose; null when none is chosen.
     */
    var fixedHomeId: String? = null
        set(value) {
            val id = LocationId.normalizeIdOrNull(value)
            // Setting the same id again, bare or prefixed, marks nothing.
            if (field == id) return
            field = id
            requestDelta().home = true
        }

    /**
     * While on, home is the geo location once its info is known.
     */
    var isGeoLocationOn = false
        set(value) {
            // An unchanged value marks nothing.
            if (field == value) return
            field = value
            requestDelta().home = true
        }

    val isGeoLocationEnabled: Boolean
        get() = isGeoLocationOn

    /**
     * The id of the last geo location whose info is known.
     */
    var geoLocationId: String? = null
        private set

    /**
     * The last geo location whose info is known.
     */
    var lastGeoLocation: GeoLocation? = null
        private set

    /**
     * The last geo location found; only read once one is known.
     */
    val geoLocationInfo: GeoLocation
        get() = checkNotNull(lastGeoLocation) { "geo location not known" }

    var selectedId: String? = null
        private set

    /**
     * recents hands out this same list, not a copy, so it reflects later selections.
     */
    private val recentIds = ArrayList<String>()

    /**
     * Recently selected location ids, the latest first.
     */
    val recents: List<String>
        get() = recentIds

    fun start() {
        // A second start throws.
        check(!isStarted) { "LocationManager already started" }
        isStarted = true
    }

    /**
     * Selects the location; "#home" stays selected as home, whichever location home resolves to.
     * With addToRecents, a location other than home goes to the front of the recents.
     */
    fun selectLocation(id: String, addToRecents: Boolean) {
        val locationId = LocationId.normalizeId(id)
        // The selection flag is marked only when the id changes.
        if (selectedId != locationId) {
            selectedId = locationId
            requestDelta().selection = true
        }
        if (addToRecents && locationId != LocationId.HOME) {
            // Example: with recents B, A, selecting A with addToRecents gives A, B and marks
            // recents. Selecting A again marks nothing because it is already first. "#home" never
            // enters the list.
            if (recentIds.firstOrNull() != locationId) {
                recentIds.remove(locationId)
                recentIds.add(0, locationId)
                requestDelta().recents = true
            }
        }
    }

    /**
     * Before any home is chosen or found, home is the location the app comes with (Oxford, which
     * the load task always adds).
     */
    fun resolveHomeId(): String? {
        if (isGeoLocationOn) {
            // With geo location on but no geo id known yet, home falls back to the fixed home and
            // then to the default.
            geoLocationId?.let { return it }
        }
        return fixedHomeId ?: DEFAULT_HOME_ID
    }

    /**
     * "#home" resolves to the home's id; other ids come back normalized.
     */
    fun resolveId(id: String?): String? {
        if (id == LocationId.HOME) return resolveHomeId()
        // A null id stays null.
        return LocationId.normalizeIdOrNull(id)
    }

    /**
     * Like [resolveId], but a district resolves to its city.
     */
    fun resolveCityIdOrNull(id: String?): String? {
        val locationId = resolveId(id) ?: return null
        // With no info loaded, the id is returned as it is, district or not.
        val info = LocationInfoCollection.getOrNull(locationId) ?: return locationId
        if (!info.serverInfo.isDistrict()) return locationId
        // A district with no linked city falls back to the server's city id, normalized; the
        // result is null when that is missing too.
        return info.cityInfo?.id ?: LocationId.normalizeIdOrNull(info.serverInfo.cityId)
    }

    /**
     * Throws when no city id can be found, for example for a null id.
     */
    fun resolveCityId(id: String?): String = checkNotNull(resolveCityIdOrNull(id)) { "city id not resolved, id=$id" }

    /**
     * A request for the weather of [locationId] ("#home" resolved) from the provider chosen for
     * [requestId].
     */
    fun createWeatherRequest(locationId: String, requestId: String): WeatherRequest {
        // An id that does not resolve is sent as given.
        val request = WeatherRequest(resolveId(locationId) ?: locationId, requestId, YoServer.getWeatherServerUrl())
        request.providerId = WeatherManager.getProviderId(requestId)
        return request
    }

    /**
     * Hands [callback] the stored weather of the geo location, null when there is none.
     */
    fun findBestTransientWeatherRecord(requestId: String, callback: (WeatherCacheRecord?) -> Unit) {
        val id = geoLocationId
        // The callback runs before this method returns, with null when no geo id is known yet.
        callback(if (id == null) null else WeatherManager.getCache().getRecord(createWeatherRequest(id, requestId), false))
    }

    /**
     * The geo location's info is known: it is put in the collection and becomes home while geo
     * location is on.
     */
    fun onGeoLocationInfoKnown(location: GeoLocation, info: LocationInfo) {
        // Throws before anything changes when the info has no id.
        val id = checkNotNull(info.id) { "info.id is null" }
        LocationInfoCollection.put(info)
        lastGeoLocation = location
        val d = requestDelta()
        // Marked on every call, even when the id stays the same.
        d.lastGeoLocation = true
        // Home is marked only when the geo id changes while geo location is on; with it off, the
        // new id waits in geoLocationId.
        if (geoLocationId != id) {
            geoLocationId = id
            if (isGeoLocationOn) d.home = true
        }
    }

    /**
     * Marks everything changed, so the next [apply] tells listeners to reread it all.
     */
    fun invalidate() {
        requestDelta().setAll(true)
    }

    /**
     * Dispatches the collected changes and saves the manager; nothing happens without changes.
     * Until [start] the manager is not saved, so what the load put in place is not written back.
     */
    fun apply() {
        // With no pending delta there is no write and no dispatch.
        val d = delta ?: return
        // Cleared before dispatch, so changes made by listeners go into a fresh delta for a later
        // apply.
        delta = null
        if (isStarted) {
            // Written before listeners hear of the change.
            repository.write()
        }
        onChange.dispatch(DeltaEvent(d))
    }

    /**
     * Creates the pending delta on first use and returns that same one until apply.
     */
    internal fun requestDelta(): LocationManagerDelta = delta ?: LocationManagerDelta().also { delta = it }

    /**
     * Puts the stored state in place, as the repository read it.
     */
    internal fun restore(fixedHomeId: String?, isGeoLocationOn: Boolean, geoLocationId: String?, recents: List<String>) {
        // The setters mark home when the values differ, and invalidate marks everything. Nothing
        // is dispatched until apply, and the state is written only once the manager is started.
        this.fixedHomeId = fixedHomeId
        this.isGeoLocationOn = isGeoLocationOn
        // Set directly, so this line marks nothing by itself.
        this.geoLocationId = LocationId.normalizeIdOrNull(geoLocationId)
        recentIds.clear()
        recentIds.addAll(recents.map { LocationId.normalizeId(it) })
        invalidate()
    }

    companion object {
        const val DEFAULT_HOME_ID = "gn:2640729"

        /**
         * Latitude and longitude as sent to servers: 4 decimals, a dot as separator; null for a
         * value that is not a number or out of range.
         */
        @JvmStatic
        fun formatLatitudeOrNull(value: Double): String? =
            if (value.isNaN() || value < -90 || value > 90) null else formatEarthCoordinateOrNull(value)

        /**
         * Example: 200.0 is out of range and gives null, while -180.0 and 180.0 pass.
         */
        @JvmStatic
        fun formatLongitudeOrNull(value: Double): String? =
            if (value.isNaN() || value < -180 || value > 180) null else formatEarthCoordinateOrNull(value)

        /**
         * Example: 12.3 gives "12.3000"; Locale.US keeps the dot whatever the device locale is.
         */
        @JvmStatic
        fun formatEarthCoordinateOrNull(value: Double): String? =
            if (value.isNaN() || value.isInfinite()) null else String.format(java.util.Locale.US, "%.4f", value)
    }
}
