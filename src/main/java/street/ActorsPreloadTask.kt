/*
 * Runs two sprite-tree disk loads, the men's art and the cars' art, as children of one composite
 * task, so a caller waits on a single task for both. getMen and getCars throw
 * IllegalStateException while the matching tree is null, so call them only after the loads have
 * produced their trees.
 */
package street

import context.LandscapeContext
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.task.CompositeTask

/**
 * Loads the art of the street life's men ([MEN_PATH]) and cars ([CARS_PATH]).
 */
class ActorsPreloadTask(context: LandscapeContext) : CompositeTask() {
    private val menTask = SpriteTreeDiskLoadTask(context.stage.renderer, MEN_PATH, 2)
    private val carsTask = SpriteTreeDiskLoadTask(context.stage.renderer, CARS_PATH, 2)

    init {
        name = "ActorsPreloadTask"
        add(menTask)
        add(carsTask)
    }

    fun getMen(): SpriteTree = checkNotNull(menTask.tree)

    fun getCars(): SpriteTree = checkNotNull(carsTask.tree)

    private companion object {
        const val MEN_PATH = "landscape/share/men"
        const val CARS_PATH = "landscape/share/cars"
    }
}
