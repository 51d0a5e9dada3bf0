/*
 * Maps a storage folder type to its path. The author landscapes folder sits under rootPath, or
 * under the app's files folder when rootPath is null. The external folder ignores rootPath, and
 * any other type throws IllegalArgumentException.
 */
package yo.lib.mp.model

import android.os.Environment
import app.util.AppContext

/**
 * Folders of the app's own storage, by type.
 */
object Disk {
    /**
     * Landscapes the user made, one folder each.
     */
    const val STORAGE_DIR_AUTHOR_LANDSCAPES = 6

    /**
     * Landscapes the user made, in the shared external storage, where devices without the storage
     * access framework keep them.
     */
    const val STORAGE_DIR_EXTERNAL_LANDSCAPES = 1

    /**
     * The root of the app's storage; null means the application's files folder.
     */
    @JvmStatic
    var rootPath: String? = null

    @JvmStatic
    fun getStorageDirPath(type: Int): String {
        // Read on each call, so a rootPath set later applies to every later path.
        val root = rootPath ?: AppContext.context.filesDir.absolutePath
        return when (type) {
            STORAGE_DIR_AUTHOR_LANDSCAPES -> "$root/landscape/author"
            STORAGE_DIR_EXTERNAL_LANDSCAPES -> Environment.getExternalStorageDirectory().absolutePath + "/landscape/my"
            else -> throw IllegalArgumentException("Unknown storage dir type $type")
        }
    }
}
