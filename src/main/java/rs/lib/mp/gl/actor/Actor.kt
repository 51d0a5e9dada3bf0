package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A moving object of a landscape: it holds its content and its depth in the world.
 */
open class Actor(val content: DisplayObject) : DisplayObjectContainer() {
    /**
     * Distance from the viewer in world units.
     */
    var worldZ = 0f

    init {
        addChild(content)
    }
}
