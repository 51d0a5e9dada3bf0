package app.ui.theme

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image

/**
 * An arrow image that points by turning: angle 0 is the image as drawn.
 */
open class Arrow(private val image: Image) : DisplayObjectContainer() {
    init {
        addChild(image)
    }

    fun getImage(): Image = image

    /**
     * Turns the arrow to the angle in radians.
     */
    fun setAngle(radians: Float) {
        rotation = radians
    }
}
