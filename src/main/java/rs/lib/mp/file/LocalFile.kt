package rs.lib.mp.file

import java.io.File

/**
 * A file or folder on the device's own storage, by its path; a "file://" url names the same file.
 */
class LocalFile(val path: String) {
    private val file = File(path.removePrefix("file://"))

    fun exists(): Boolean = file.exists()

    fun isDirectory(): Boolean = file.isDirectory

    /**
     * Creates the folder and its missing parents; false when it could not be created or already
     * exists.
     */
    fun mkdirs(): Boolean = file.mkdirs()
}
