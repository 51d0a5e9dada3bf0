package rs.lib.mp.ui

import f8.HorizontalLayout
import rs.lib.mp.pixi.Image
import text.AbstractTextField

/**
 * Horizontal row of an optional icon followed by a text field.
 */
class IconTextRow: LayoutContainer {

    val text: AbstractTextField

    @JvmOverloads
    constructor(icon: Image? = null, text: AbstractTextField): super(HorizontalLayout()) {
        (layout as HorizontalLayout).setAlign(2)
        icon?.let {
            addChild(it)
        }
        addChild(text)
        this.text = text
    }

    fun setSpacing(v: Float) {
        (layout as HorizontalLayout).setGap(v)
    }

    fun setText(v: String?) {
        // Null is compared as-is but stored as empty text.
        if (text.text == v) return
        text.text = v ?: ""
        requestLayout()
    }
}
