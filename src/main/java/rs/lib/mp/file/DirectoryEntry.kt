/*
 * Joins the root's path and the relative path with a slash on each read.
 */
package rs.lib.mp.file

/**
 * A folder given by its path under a root folder.
 */
class DirectoryEntry(val root: LocalDirectory, val relativePath: String) {
    val path: String
        get() = root.path + "/" + relativePath
}
