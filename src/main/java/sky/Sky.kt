package sky

import rs.lib.mp.pixi.DisplayObjectContainer
import skymodel.SkyModel

/**
 * The sky layer of a landscape view; its parts (sun, moon...) draw what its model says.
 */
open class Sky(private val model: SkyModel) : DisplayObjectContainer() {
    init {
        name = "sky"
    }

    fun getModel(): SkyModel = model

    fun addPart(part: SkyPart) {
        addChild(part)
    }
}
