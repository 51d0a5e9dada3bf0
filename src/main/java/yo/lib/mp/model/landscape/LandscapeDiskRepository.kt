package yo.lib.mp.model.landscape

/**
 * Where the landscapes the user makes are stored.
 */
abstract class LandscapeDiskRepository {
    /**
     * A task that finds a name and an id for a new landscape.
     */
    abstract fun acquireNewId(): AcquireNewLandscapeIdTask
}
