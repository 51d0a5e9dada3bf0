/*
 * Gives a display object an explicit width and height, and lets that box serve as the hit area
 * whenever no hitRect is set.
 */
package rs.lib.mp.pixi

/**
 * A display object with a size of its own; its hit area is its box from (0, 0).
 */
open class Bitmap : DisplayObject() {
    open var width = 0f
    open var height = 0f

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    override fun getHitArea(): Rectangle2? = hitRect ?: Rectangle2(0f, 0f, width, height)
}
