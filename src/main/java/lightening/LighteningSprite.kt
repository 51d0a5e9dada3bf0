/*
 * Container that adds the given lightning image as its child when it is created.
 */
package lightening

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image

class LighteningSprite(val body: Image) : DisplayObjectContainer() {

    init {
        addChild(body)
    }
}
