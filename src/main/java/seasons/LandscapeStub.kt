/*
 * An empty, named container that records a box width and height, both 0 until set. The setters
 * only store the numbers; nothing here draws or lays anything out from them.
 */
package seasons

import landscape.LandscapeView
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * Stands in for the land below the horizon while the land art loads: a plain box of the given
 * size.
 */
class LandscapeStub(val view: LandscapeView) : DisplayObjectContainer() {
    private var boxWidth = 0f
    private var boxHeight = 0f

    init {
        name = "landscapeStub"
    }

    fun setWidth(value: Float) {
        boxWidth = value
    }

    fun setHeight(value: Float) {
        boxHeight = value
    }

    fun getBoxWidth(): Float = boxWidth

    fun getBoxHeight(): Float = boxHeight
}
