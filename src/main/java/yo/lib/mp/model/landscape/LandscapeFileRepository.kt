package yo.lib.mp.model.landscape

import java.io.File
import java.io.IOException

/**
 * Landscapes kept as folders in the app's own storage.
 */
class LandscapeFileRepository : LandscapeDiskRepository() {
    override fun acquireNewId(): AcquireNewLandscapeIdTask = AcquireNewFileLandscapeIdTask()

    override fun removeFolder(landscapeId: String) {
        val dir = File(landscapeId.removePrefix("file://"))
        // A folder that does not exist counts as removed. Only one that exists and fails to delete
        // throws.
        if (dir.exists() && !dir.deleteRecursively()) throw IOException("Can't delete $dir")
    }

    override fun writeFile(landscapeId: String, fileName: String, bytes: ByteArray, mimeType: String) {
        File(landscapeId.removePrefix("file://"), fileName).writeBytes(bytes)
    }
}
