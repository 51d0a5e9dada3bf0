package yo.lib.mp.model.landscape

/**
 * Landscapes kept as folders in the app's own storage.
 */
class LandscapeFileRepository : LandscapeDiskRepository() {
    override fun acquireNewId(): AcquireNewLandscapeIdTask = AcquireNewFileLandscapeIdTask()
}
