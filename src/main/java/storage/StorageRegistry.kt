/*
 * Global holder of the storages. fileAccess and mediaAccess are lateinit and throw if read before
 * the host assigns them, while landscapeStorage stays null until registerLandscapeStorage sets it,
 * the only way to set it. isScopedStorage tests the same API level as StorageCompat.
 */
package storage

import android.os.Build
import mediaaccess.MediaAccess
import storageaccess.FileAccess
import yo.lib.mp.model.landscape.saf.LandscapeStorage

/**
 * The storages the host sets up at start: app files, shared media and the landscape storage.
 */
object StorageRegistry {
    lateinit var fileAccess: FileAccess
    lateinit var mediaAccess: MediaAccess

    var landscapeStorage: LandscapeStorage? = null
        private set

    /**
     * Android 10 and later give apps scoped storage only.
     */
    @JvmStatic
    fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    @JvmStatic
    fun registerLandscapeStorage(storage: LandscapeStorage) {
        landscapeStorage = storage
    }
}
