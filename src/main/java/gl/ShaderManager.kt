/*
 * Maps each path to one program and a user count. Obtain builds the program on the first request
 * for a path and counts every call. Release lowers the count of the matching program and, when
 * asked to, drops the entry once the count reaches zero.
 */
package gl

/**
 * Shares one shader program per source path among its users, counting them; a program is dropped
 * when its last user releases it.
 */
class ShaderManager {
    private class Entry(val shader: ShaderProgram) {
        var users = 0
    }

    private val entries = HashMap<String, Entry>()

    fun obtain(path: String): ShaderProgram {
        // getOrPut builds a ShaderProgram only when the path has no entry, so later calls for the
        // same path share it.
        val entry = entries.getOrPut(path) { Entry(ShaderProgram(path)) }
        entry.users++
        return entry.shader
    }

    /**
     * Null is ignored. With dispose, a program left without users is dropped.
     */
    fun release(shader: ShaderProgram?, dispose: Boolean) {
        if (shader == null) return
        val entry = entries[shader.path] ?: return
        // A program that is not the one held for its path is ignored, so it cannot lower the count
        // of another entry. This covers a program kept after its entry was dropped and a new one
        // obtained in its place.
        if (entry.shader !== shader) return
        entry.users--
        if (entry.users <= 0 && dispose) {
            entries.remove(shader.path)
        }
    }

    /**
     * Zero for a path never obtained, or for one whose entry was dropped.
     */
    fun getUserCount(path: String): Int = entries[path]?.users ?: 0
}
