/*
 * Process-wide map of LandscapeInfo by id, kept in insertion order. put writes silently, while
 * apply, reached through LandscapeInfo.apply, and remove dispatch onChange. Listeners run after
 * the map has changed.
 */
package yo.lib.mp.model.landscape

import rs.lib.mp.event.Signal

/**
 * The landscape infos the app knows, by landscape id. [onChange] is dispatched with each info
 * that was applied or removed.
 */
object LandscapeInfoCollection {
    private val map = LinkedHashMap<String, LandscapeInfo>()

    @JvmField
    val onChange = Signal<LandscapeInfo>()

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
     * Forgets the info of a deleted landscape; [onChange] is dispatched with it, and its listeners
     * find it gone.
     */
    @JvmStatic
    fun remove(id: String) {
        // An unknown id changes nothing and dispatches nothing.
        map.remove(id)?.let { onChange.dispatch(it) }
    }

    /**
     * Returns a copy, so callers may iterate while infos are applied or removed.
     */
    @JvmStatic
    fun getAll(): List<LandscapeInfo> = ArrayList(map.values)

    internal fun apply(info: LandscapeInfo) {
        map[info.id] = info
        onChange.dispatch(info)
    }
}
