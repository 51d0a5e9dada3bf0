package args

/**
 * The arguments a screen was opened with, read by key.
 */
class ArgumentMap(val map: Map<String, Any?>) {
    /**
     * The value under [key] when it is a Boolean; [default] when the key is missing or holds
     * something else.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = map[key] as? Boolean ?: default
}
