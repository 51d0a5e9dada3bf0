package text

/**
 * Not a data class, so font caches keyed by it match by instance, not by name and size.
 */
class TextStyle(val fontName: String, val size: Int) {
    var resolvedName: String? = null

    /**
     * The name the theme knows the style by ("small", "medium", ...); null for an unnamed style.
     */
    var preset: String? = null
        private set

    fun setPreset(value: String) {
        preset = value
    }

    fun getFontSize(): Int = size
}
