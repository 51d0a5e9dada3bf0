/*
 * Shows one text field on a panel and sizes the panel to it. setTextStyle must come before the
 * first setText, which creates and adds the field and throws IllegalStateException without a
 * style. Later styles restyle the field in place.
 */
package rd

import rs.lib.mp.ui.UiPanel
import text.AbstractTextField
import text.TextFieldFactory
import text.TextStyle

/**
 * A line of text on a plain panel (the copyright line under the landscape, for one).
 */
open class ColorPanel : UiPanel() {
    private var textStyle: TextStyle? = null
    private var label: AbstractTextField? = null

    fun setTextStyle(style: TextStyle) {
        textStyle = style
        label?.style = style
    }

    fun setText(text: String) {
        val current = label ?: TextFieldFactory.createDefaultTextField(checkNotNull(textStyle) { "text style missing" }).also {
            label = it
            addChild(it)
        }
        current.text = text
        // Resizes on every text change, to the field's measured size.
        applySize(current.width, current.height, true)
    }
}
