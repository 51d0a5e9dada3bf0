/*
 * Builds its label lazily from the set text style. Layout pads the label, sizes the tooltip around
 * it and then lays the pointer out to that size.
 */
package rs.lib.mp.ui

import p7.Control
import text.AbstractTextField
import text.TextFieldFactory
import text.TextStyle

/**
 * A text in a framed box with a pointer at what it tells of; the theme gives the pointer, the text
 * style and the border colour.
 */
open class Tooltip : Control() {
    private var pointer: TooltipPointer? = null
    private var textStyle: TextStyle? = null
    private var label: AbstractTextField? = null
    private var borderColor = 0xffffff

    init {
        styleName = "RsTooltip"
    }

    fun setPointer(value: TooltipPointer) {
        pointer?.let { removeChild(it) }
        pointer = value
        // Index 0 keeps the pointer behind the label; any previous pointer is removed first.
        addChildAt(value, 0)
        requestLayout()
    }

    fun setTextStyle(style: TextStyle) {
        textStyle = style
        label?.style = style
        requestLayout()
    }

    fun setBorderColor(value: Int) {
        borderColor = value
        pointer?.setBorderColor(value)
    }

    fun getBorderColor(): Int = borderColor

    fun setText(text: String) {
        // setTextStyle must come before the first setText, or this throws IllegalStateException.
        val current = label ?: TextFieldFactory.createDefaultTextField(checkNotNull(textStyle) { "text style missing" }).also {
            label = it
            addChild(it)
        }
        current.text = text
        requestLayout()
    }

    override fun updateLayout() {
        val label = label ?: return
        // Padding is half the label height on each side, so a 40 by 20 label sits at 10,10 in a 60
        // by 40 box.
        val pad = label.height / 2
        label.x = pad
        label.y = pad
        applySize(label.width + 2 * pad, label.height + 2 * pad, false)
        pointer?.layout(width, height, borderColor)
    }
}
