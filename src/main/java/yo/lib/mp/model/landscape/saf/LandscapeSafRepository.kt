package yo.lib.mp.model.landscape.saf

import yo.lib.mp.model.landscape.AcquireNewLandscapeIdTask
import yo.lib.mp.model.landscape.LandscapeDiskRepository

/**
 * Landscapes kept in the folder the user granted through the storage access framework.
 */
class LandscapeSafRepository : LandscapeDiskRepository() {
    override fun acquireNewId(): AcquireNewLandscapeIdTask = AcquireNewSafLandscapeIdTask()
}
