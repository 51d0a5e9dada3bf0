/*
 * Holds every known LocationInfo in one process-wide map keyed by id; lookups normalize the id,
 * while put uses info.id exactly as it is.
 */
package yo.lib.mp.model.location

/**
 * Every location info the app knows, by id.
 */
object LocationInfoCollection {
    private val map = HashMap<String, LocationInfo>()

    /**
     * Set while the stored locations are being put in.
     */
    @JvmStatic
    var loading = false

    @JvmStatic
    fun getOrNull(id: String?): LocationInfo? = id?.let { map[LocationId.normalizeId(it)] }

    /**
     * Throws when the id is not known.
     */
    @JvmStatic
    fun get(id: String?): LocationInfo = checkNotNull(getOrNull(id)) { "LocationInfo not found, id=$id" }

    @JvmStatic
    fun put(info: LocationInfo) {
        val id = checkNotNull(info.id) { "info.id is null" }
        // A second info with the same id replaces the first.
        map[id] = info
    }

    @JvmStatic
    fun getAll(): List<LocationInfo> = map.values.toList()
}
