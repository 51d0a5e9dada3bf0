/*
 * Lays out an optional icon followed by a text field in a horizontal row, with alignment code 2
 * set on the layout and spacing changed through the layout's gap.
 */
package rs.lib.mp.ui

import f8.HorizontalLayout
import rs.lib.mp.pixi.Image
import text.AbstractTextField

class IconTextRow: LayoutContainer {

    val text: AbstractTextField

    private var icon: Image? = null

    @JvmOverloads
    constructor(icon: Image? = null, text: AbstractTextField): super(HorizontalLayout()) {
        (layout as HorizontalLayout).setAlign(2)
        this.icon = icon
        icon?.let {
            addChild(it)
        }
        addChild(text)
        this.text = text
    }

    /**
     * Tints the icon and the text with the colour, as on a light background.
     */
    fun setColorLight(color: Int) {
        icon?.color = color
        text.multColor = color
    }

    fun setSpacing(v: Float) {
        (layout as HorizontalLayout).setGap(v)
    }

    fun setText(v: String?) {
        // Null becomes an empty string; layout is requested only when the text differs.
        if (text.text == v) return
        text.text = v ?: ""
        requestLayout()
    }
}
