/*
 * Wraps a string-keyed map of screen arguments with typed getters. A getter falls back to its
 * default or null whenever the stored value has a different type. Insertion order is kept, so the
 * map and its copies list keys in the order they were put.
 */
package args

/**
 * The arguments a screen was opened with, read by key; the plain map form that bundles convert to
 * and from.
 */
class ArgumentMap(map: Map<String, Any?> = emptyMap()) {
    /**
     * A copy of the constructor's map, so the caller's map is never changed through this object.
     */
    val map: MutableMap<String, Any?> = LinkedHashMap(map)

    /**
     * A copy, so later changes to either map do not reach the other.
     */
    fun toMap(): Map<String, Any?> = LinkedHashMap(map)

    fun put(key: String, value: Any?) {
        map[key] = value
    }

    fun has(key: String): Boolean = map.containsKey(key)

    fun getString(key: String): String? = map[key] as? String

    fun getString(key: String, default: String): String = getString(key) ?: default

    /**
     * The value under [key] when it is a Boolean; [default] when the key is missing or holds
     * something else.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = map[key] as? Boolean ?: default

    /**
     * Uses a safe cast, so a Long or Double stored under the key yields the default rather than a
     * converted number.
     */
    fun getInt(key: String, default: Int): Int = map[key] as? Int ?: default

    override fun toString(): String = map.toString()
}
