package text

/**
 * Not a data class, so font caches keyed by it match by instance, not by name and size.
 */
class TextStyle(val fontName: String, val size: Int) {
    var resolvedName: String? = null

}
