package yo.lib.mp.model.landscape

import java.io.File

/**
 * Landscapes kept as folders in the app's own storage.
 */
class LandscapeFileRepository : LandscapeDiskRepository() {
    override fun acquireNewId(): AcquireNewLandscapeIdTask = AcquireNewFileLandscapeIdTask()

    override fun writeFile(landscapeId: String, fileName: String, bytes: ByteArray, mimeType: String) {
        File(landscapeId.removePrefix("file://"), fileName).writeBytes(bytes)
    }
}
