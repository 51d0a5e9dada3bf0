/*
 * Tracks one location that a view shows and turns location manager changes into its own change
 * events. select stores a normalized id and dispatches at once. After that, manager changes that
 * touch home or everything are compared with the last resolved id and home flag, and only a real
 * difference dispatches. The location registers on the manager when it is made, so dispose must be
 * called to remove that listener and to dispose its weather and signal.
 */
package yo.lib.mp.model.location

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.location.weather.LocationWeather

/**
 * A location a view shows, chosen by id from the location manager. "#home" stays home whichever
 * location home resolves to. Changes of the location, or of whether it is home, are dispatched on
 * [onChange] as a [DeltaEvent] with a [LocationDelta].
 */
class Location(val locationManager: LocationManager, val name: String) {
    @JvmField
    val onChange = Signal<Event>()

    /**
     * The id selected, "#home" or a normalized location id; null before [select].
     */
    var id: String? = null
        private set

    /**
     * The resolved id and home flag last dispatched, used to tell a real change from a manager
     * change that did not affect this location.
     */
    private var lastResolvedId: String? = null
    private var lastHome = false

    /**
     * Kept in a field so that dispose removes the very listener that was added.
     */
    private val managerListener = EventListener<Event> { e -> onManagerChange(e) }

    init {
        locationManager.onChange.add(managerListener)
    }

    /**
     * The weather of the location selected.
     */
    @JvmField
    val weather = LocationWeather(this)

    /**
     * The id of the location shown: "#home" resolves to the home's id; null while home is unknown.
     */
    val resolvedId: String?
        get() = locationManager.resolveId(id)

    /**
     * The id of the main location, as selected: "#home" or a normalized location id.
     */
    val mainId: String?
        get() = id

    /**
     * The id the main location resolves to; null while home is unknown.
     */
    val mainResolvedId: String?
        get() = resolvedId

    /**
     * The info of the main location; null while its id is unresolved or its info is not loaded.
     */
    val mainInfo: LocationInfo?
        get() = LocationInfoCollection.getOrNull(mainResolvedId)

    fun getInfo(): LocationInfo? = mainInfo

    /**
     * The info of the city, for a district the city it lies in; null while the info is not known.
     */
    fun resolveCityInfo(): LocationInfo? = mainInfo?.let { it.cityInfo ?: it }

    /**
     * The main location is home found by geo location, and a geo location is known.
     */
    val isMainGeoLocation: Boolean
        get() = id == LocationId.HOME && locationManager.isGeoLocationOn && locationManager.lastGeoLocation != null

    fun select(id: String) {
        val locationId = LocationId.normalizeId(id)
        // Selecting the id already selected does nothing; "123" and "gn:123" count as the same id.
        if (this.id == locationId) return
        this.id = locationId
        // Forced because the resolved id may not change. Moving from "#home" to home's own id
        // keeps the same resolved id but changes what is selected.
        update(force = true)
    }

    /**
     * True when the location shown is the home: "#home" itself, or the id home resolves to.
     */
    fun isHome(): Boolean {
        if (id == LocationId.HOME) return true
        // With no resolvable id, as before select, the location is not home.
        val resolved = resolvedId ?: return false
        return resolved == locationManager.resolveHomeId()
    }

    fun dispose() {
        locationManager.onChange.remove(managerListener)
        weather.dispose()
        onChange.dispose()
    }

    private fun onManagerChange(e: Event) {
        // Every event on the manager's signal is taken to be a DeltaEvent carrying a
        // LocationManagerDelta; anything else throws here.
        val d = (e as DeltaEvent).delta as LocationManagerDelta
        // Changes only to selection or recents are ignored.
        if (d.all || d.home) update(force = false)
    }

    private fun update(force: Boolean) {
        val resolved = resolvedId
        val home = isHome()
        // Example: the selected id is "#home" and geo location moves home from A to B, so the
        // resolved id changes and an event goes out. A fixed id that is not home before or after
        // the change gives no event.
        if (!force && resolved == lastResolvedId && home == lastHome) return
        lastResolvedId = resolved
        lastHome = home
        // Always dispatched with all set, never with info.
        onChange.dispatch(DeltaEvent(LocationDelta().apply { all = true }))
    }

    override fun toString(): String = "Location(name=$name, id=$id)"
}
