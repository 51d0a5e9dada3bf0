/*
 * Holds a tooltip's frame and pointer image, both tinted with the border colour.
 */
package rs.lib.mp.ui

import l7.FrameBitmap
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image

/**
 * The box of a tooltip, [frame], with the [pointer] image under its bottom edge, centred.
 */
class TooltipPointer(val pointer: Image, val frame: FrameBitmap) : DisplayObjectContainer() {
    init {
        addChild(frame)
        addChild(pointer)
    }

    fun setBorderColor(value: Int) {
        frame.color = value
        pointer.color = value
    }

    fun layout(width: Float, height: Float, borderColor: Int) {
        frame.setSize(width, height)
        // A 60 by 40 tooltip puts the pointer at 30,40; the colour is applied again on every
        // layout.
        pointer.x = width / 2
        pointer.y = height
        setBorderColor(borderColor)
    }
}
