package rs.lib.mp.file

/**
 * Extracts a file extension from a path string without touching the disk.
 */
object FileUtil {
    /**
     * The extension of the last path segment without its dot, e.g. "mp3" for "a/b.c/wind.mp3";
     * null when that segment has no dot, or only a leading one.
     */
    @JvmStatic
    fun getExtension(path: String): String? {
        val name = path.substring(path.lastIndexOf('/') + 1)
        val i = name.lastIndexOf('.')
        // i is -1 with no dot and 0 with a leading dot; a trailing dot, as in "file.", also gives
        // null.
        if (i <= 0 || i == name.length - 1) return null
        return name.substring(i + 1)
    }
}
