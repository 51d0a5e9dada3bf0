/*
 * A control with a replaceable background child kept at index 0.
 */
package rs.lib.mp.ui

import p7.Control
import p7.Skin
import rs.lib.mp.pixi.DisplayObject

/**
 * A control with a skin behind its content; the skin takes the control's size on each layout.
 */
open class UiPanel : Control() {
    private var skin: DisplayObject? = null

    open fun setSkin(value: DisplayObject?) {
        if (skin === value) return
        // The old skin is removed only if it is still this panel's child.
        skin?.let { if (it.parent === this) removeChild(it) }
        skin = value
        if (value != null) addChildAt(value, 0)
        requestLayout()
    }

    fun getSkin(): DisplayObject? = skin

    /**
     * Lays the panel out again on the next frame.
     */
    fun invalidate() {
        requestLayout()
    }

    override fun updateLayout() {
        // Only a Skin is resized, after the control's own layout; any other skin keeps its size.
        super.updateLayout()
        (skin as? Skin)?.setSize(width, height)
    }
}
