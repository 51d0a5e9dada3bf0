/*
 * Keeps four rounded-side flags on a bitmap sized to its frame's texture. Construction rounds
 * every side, and applyLeftEdge() or applyRightEdge() then squares one side. The shape of a tile
 * therefore depends on the order of these calls. The class itself only sets the flags.
 */
package l7

import o7.Frame
import rs.lib.mp.pixi.Bitmap

/**
 * A nine-slice frame stretched to its size. Each side may be rounded (the frame's corner shape) or
 * square; a tile on the left edge of a row is rounded on the left, top and bottom, for one.
 */
class FrameBitmap(val frame: Frame) : Bitmap() {
    var isLeftRounded = false
        private set
    var isRightRounded = false
        private set
    var isTopRounded = false
        private set
    var isBottomRounded = false
        private set

    init {
        // The size starts as the texture's own size, before any stretching.
        setSize(frame.texture.width, frame.texture.height)
        roundLeft()
        roundRight()
        roundTop()
        roundBottom()
    }

    fun roundLeft() {
        isLeftRounded = true
    }

    fun roundRight() {
        isRightRounded = true
    }

    fun roundTop() {
        isTopRounded = true
    }

    fun roundBottom() {
        isBottomRounded = true
    }

    /**
     * The tile sits on the row's left edge: its right side is square.
     */
    fun applyLeftEdge() {
        // A lone tile keeps all four sides rounded. On the row's left edge this squares the right
        // side, leaving left, top and bottom rounded.
        isRightRounded = false
    }

    /**
     * The tile sits on the row's right edge: its left side is square.
     */
    fun applyRightEdge() {
        isLeftRounded = false
    }
}
