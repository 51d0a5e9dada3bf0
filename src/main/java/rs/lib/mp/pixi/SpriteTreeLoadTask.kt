/*
 * Base for tasks that produce a SpriteTree in tree. Disposing the task disposes that tree and,
 * with it, its texture atlas.
 */
package rs.lib.mp.pixi

import rs.lib.mp.task.CompositeTask

abstract class SpriteTreeLoadTask(@JvmField protected var renderer: MpPixiRenderer) : CompositeTask() {
    /**
     * Passed on by SpriteTreeDiskLoadTask to its texture subtask.
     */
    private var flag = false
    @JvmField
    var tree: SpriteTree? = null

    protected override fun doDispose() {
        tree?.dispose()
        tree = null
        super.doDispose()
    }

    fun getFlag(): Boolean {
        return flag
    }

    fun setFlag(value: Boolean) {
        flag = value
    }
}
