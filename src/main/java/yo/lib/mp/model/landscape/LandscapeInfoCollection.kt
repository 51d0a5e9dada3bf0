package yo.lib.mp.model.landscape

import rs.lib.mp.event.Signal

/**
 * The landscape infos the app knows, by landscape id. [onChange] is dispatched with each info
 * that was applied, [onRemove] with the id of each info removed.
 */
object LandscapeInfoCollection {
    private val map = LinkedHashMap<String, LandscapeInfo>()

    @JvmField
    val onChange = Signal<LandscapeInfo>()

    @JvmField
    val onRemove = Signal<String>()

    @JvmStatic
    fun getOrNull(id: String?): LandscapeInfo? = if (id == null) null else map[id]

    @JvmStatic
    fun get(id: String): LandscapeInfo = checkNotNull(map[id]) { "LandscapeInfo not found, id=$id" }

    /**
     * Adds or replaces the info without telling anybody, as when infos are read from storage.
     */
    @JvmStatic
    fun put(info: LandscapeInfo) {
        map[info.id] = info
    }

    /**
     * Forgets the landscape, as when it was deleted.
     */
    @JvmStatic
    fun remove(id: String) {
        if (map.remove(id) != null) onRemove.dispatch(id)
    }

    @JvmStatic
    fun getAll(): List<LandscapeInfo> = ArrayList(map.values)

    internal fun apply(info: LandscapeInfo) {
        map[info.id] = info
        onChange.dispatch(info)
    }
}
