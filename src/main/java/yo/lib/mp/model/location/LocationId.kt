/*
 * Converts between prefixed and bare location ids, with variants of each conversion that pass null
 * through.
 */
package yo.lib.mp.model.location

/**
 * Location ids: a geoname id carries the "gn:" prefix; special ids such as "#home" start with "#".
 */
object LocationId {
    const val GN_PREFIX = "gn:"
    const val HOME = "#home"

    /**
     * Adds the "gn:" prefix to a bare geoname id; prefixed and special ids are returned as they are.
     */
    @JvmStatic
    fun normalizeId(id: String): String {
        if (id.startsWith("#") || id.startsWith(GN_PREFIX)) return id
        // Example: "123" becomes "gn:123", while "gn:123" and "#home" come back unchanged.
        return GN_PREFIX + id
    }

    @JvmStatic
    fun normalizeIdOrNull(id: String?): String? = id?.let { normalizeId(it) }

    /**
     * The bare geoname id, without the "gn:" prefix.
     */
    @JvmStatic
    fun stripGn(id: String): String = id.removePrefix(GN_PREFIX)

    @JvmStatic
    fun stripGnOrNull(id: String?): String? = id?.let { stripGn(it) }
}
