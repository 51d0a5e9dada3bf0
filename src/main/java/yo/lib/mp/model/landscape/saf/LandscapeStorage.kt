/*
 * Keeps the tree uri of one user-granted folder in private shared preferences and reads it back on
 * every call, so no cached copy can fall out of step. setStorageFolder stores the uri and
 * forgetCurrentStorageFolder removes it. The other calls resolve the uri to a DocumentFile and
 * return null or false when none is stored or it no longer resolves.
 */
package yo.lib.mp.model.landscape.saf

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.util.AppContext
import saf.SafHelper

/**
 * Landscapes kept in a folder the user granted through the storage access framework. The folder's
 * tree uri is remembered in the app's preferences.
 */
class LandscapeStorage {
    enum class StorageDirType(val dirName: String) {
        /**
         * "my" is the name of the subfolder made for this type inside the storage folder.
         */
        MY("my")
    }

    /**
     * Fetched on every access rather than kept.
     */
    private val preferences
        get() = AppContext.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * True once a storage folder has been chosen, even if it is no longer reachable.
     */
    val isInitialized: Boolean
        get() = preferences.getString(KEY_TREE_URI, null) != null

    fun setStorageFolder(treeUri: Uri) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read here already sees the new uri.
        preferences.edit().putString(KEY_TREE_URI, treeUri.toString()).apply()
    }

    fun forgetCurrentStorageFolder() {
        preferences.edit().remove(KEY_TREE_URI).apply()
    }

    /**
     * The chosen folder exists and can be written to.
     */
    fun isStorageDirAvailable(): Boolean {
        val root = getRootDir() ?: return false
        // A root that is a file rather than a directory, or that cannot be written, counts as
        // unavailable.
        return root.isDirectory && root.canWrite()
    }

    /**
     * The folder of the given type inside the storage folder, created when missing; null when there
     * is no storage folder or the folder cannot be created.
     */
    fun findOrCreateDir(type: StorageDirType): DocumentFile? {
        val root = getRootDir() ?: return null
        val dir = root.findFile(type.dirName)
        // An entry with the name that is not a directory does not count; the directory is then
        // requested from SafHelper.createDirectory.
        if (dir != null && dir.isDirectory) return dir
        return SafHelper.createDirectory(root, type.dirName)
    }

    private fun getRootDir(): DocumentFile? {
        val uri = preferences.getString(KEY_TREE_URI, null) ?: return null
        // fromTreeUri may return null, which callers treat like having no folder.
        return DocumentFile.fromTreeUri(AppContext.context, Uri.parse(uri))
    }

    companion object {
        private const val PREFERENCES = "landscape_storage"
        private const val KEY_TREE_URI = "treeUri"
    }
}
