/*
 * Keeps the image pivoted on its own centre and offset by the same amount, so turning it leaves
 * the container's box where it was. The size setters pass through to the image and re-centre it.
 */
package app.ui.theme

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Resizable

/**
 * An arrow image that points by turning about its centre: angle 0 is the image as drawn. The arrow
 * takes its image's size, so a layout gives it its place by that size.
 */
open class Arrow(private val image: Image) : DisplayObjectContainer(), Resizable {
    override var width: Float
        get() = image.width
        set(value) {
            image.width = value
            centre()
        }

    override var height: Float
        get() = image.height
        set(value) {
            image.height = value
            centre()
        }

    init {
        centre()
        addChild(image)
    }

    private fun centre() {
        // Example: a 40 by 20 image gets pivot and offset (20, 10), so at angle 0 it draws at (0,
        // 0).
        image.pivotX = image.width / 2
        image.pivotY = image.height / 2
        image.x = image.pivotX
        image.y = image.pivotY
    }

    fun getImage(): Image = image

    /**
     * Turns the arrow to the angle in radians.
     */
    fun setAngle(radians: Float) {
        image.rotation = radians
    }
}
