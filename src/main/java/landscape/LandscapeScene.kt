/*
 * Stacks the scene's objects in one container; addObject appends, so each object is drawn above
 * every object added before it.
 */
package landscape

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A landscape's scene: the objects that stand in it, in the order they were added, the first
 * one at the back.
 */
open class LandscapeScene : DisplayObjectContainer() {
    fun addObject(obj: DisplayObject) {
        addChild(obj)
    }
}
