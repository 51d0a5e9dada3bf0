/*
 * localRoot builds a new LocalDirectory on each read. exists checks absolute paths on disk and
 * tests any other path by opening it as an asset.
 */
package rs.lib.mp.file

import app.util.AppContext
import java.io.File
import java.io.IOException

/**
 * The roots files are kept under, and a look-up that serves both kinds of path the app uses: an
 * absolute path is a file on the device, any other path names one of the app's assets.
 */
object FileSystem {
    /**
     * The app's private files folder.
     */
    val localRoot: LocalDirectory
        get() = LocalDirectory(FileLocations.getStoragePath())

    /**
     * Storage shared with other devices; Android has none.
     */
    val remoteRoot: LocalDirectory? = null

    fun exists(path: String): Boolean {
        if (path.startsWith("/")) return File(path).exists()
        // The stream is closed at once, and any IOException, such as a missing asset, counts as
        // absent.
        return try {
            AppContext.context.assets.open(path).close()
            true
        } catch (e: IOException) {
            false
        }
    }
}
