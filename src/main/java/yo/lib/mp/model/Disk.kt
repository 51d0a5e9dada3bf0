package yo.lib.mp.model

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
     * The root of the app's storage; null means the application's files folder.
     */
    @JvmStatic
    var rootPath: String? = null

    @JvmStatic
    fun getStorageDirPath(type: Int): String {
        val root = rootPath ?: AppContext.context.filesDir.absolutePath
        return when (type) {
            STORAGE_DIR_AUTHOR_LANDSCAPES -> "$root/landscape/author"
            else -> throw IllegalArgumentException("Unknown storage dir type $type")
        }
    }
}
