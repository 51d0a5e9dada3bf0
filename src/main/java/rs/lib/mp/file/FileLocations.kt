package rs.lib.mp.file

import app.util.AppContext

/**
 * Where the app keeps its files.
 */
object FileLocations {
    /**
     * The app's private files folder.
     */
    @JvmStatic
    fun getStoragePath(): String = AppContext.context.filesDir.absolutePath
}
