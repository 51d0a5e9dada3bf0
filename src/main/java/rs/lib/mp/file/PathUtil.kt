/*
 * Cuts a path at its last slash: a/b/c gives a/b, and /x gives an empty string.
 */
package rs.lib.mp.file

object PathUtil {
    /**
     * The path up to its last slash; "" for a path without one.
     */
    fun getParentPath(path: String): String {
        val i = path.lastIndexOf('/')
        return if (i == -1) "" else path.substring(0, i)
    }
}
