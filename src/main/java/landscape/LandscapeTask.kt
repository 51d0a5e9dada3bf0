/*
 * Holds the context and the id for a composite load task, and receives the loaded landscape.
 */
package landscape

import context.LandscapeContext
import rs.lib.mp.task.CompositeTask

/**
 * Loads the landscape with the given id into [landscape], in the given context.
 */
abstract class LandscapeTask(val context: LandscapeContext, var landscapeId: String) : CompositeTask() {
    lateinit var landscape: Landscape

    /**
     * Lets callers check first, since reading landscape before it is set throws
     * UninitializedPropertyAccessException.
     */
    fun isLandscapeSet(): Boolean = this::landscape.isInitialized
}
