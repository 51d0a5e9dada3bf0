/*
 * Stores a width and height that only setSize changes; setting them neither moves nor scales the
 * children.
 */
package ui

import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A container with a size of its own, set by its owner rather than measured from the children.
 */
open class UiContainer : DisplayObjectContainer() {
    var width = 0f
        private set
    var height = 0f
        private set

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }
}
