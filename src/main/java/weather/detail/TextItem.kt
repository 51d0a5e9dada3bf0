/*
 * A DetailItem whose container is its text field. update rewrites the text and then the colours,
 * and refreshColors only recolours; both read the inspector's current textColor and textAlpha.
 */
package weather.detail

import rs.lib.mp.pixi.DisplayObject
import text.AbstractTextField

/**
 * A detail shown as one line of text: update writes formatValue() into the text field in the
 * inspector's colours.
 */
abstract class TextItem : DetailItem() {
    abstract fun getText(): AbstractTextField

    abstract fun formatValue(): String

    override fun getContainer(): DisplayObject = getText()

    override fun update() {
        getText().text = formatValue()
        applyColors()
    }

    override fun refreshColors() {
        applyColors()
    }

    private fun applyColors() {
        val text = getText()
        text.multColor = inspector.textColor
        text.alpha = inspector.textAlpha
    }

    /**
     * Attaching and detaching need no work for a text item.
     */
    override fun onAttached() {
    }

    override fun onDetached() {
    }
}
