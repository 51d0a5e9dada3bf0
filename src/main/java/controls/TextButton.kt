/*
 * A button whose width is capped: after the base layout runs, updateLayout shrinks it to maxWidth
 * if it came out wider. A click becomes an "action" event on onAction.
 */
package controls

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import text.AbstractTextField
import ui.Button

/**
 * A button with a text label, dressed by the theme through its name (see UiManager.applySkin); a
 * tap dispatches [onAction]. The label is as wide as [setMaxWidth] allows at most.
 */
class TextButton : Button() {
    val onAction = EventDispatcher<Event>()

    /**
     * NaN means no cap, so updateLayout skips the clamp.
     */
    private var maxWidth = Float.NaN

    /**
     * Builds the label; the theme dresses the button by its name once it is on the stage.
     */
    fun initialize() {
        invalidateContent()
    }

    fun setMaxWidth(value: Float) {
        maxWidth = value
        // Asks for a new layout so the cap takes effect on the next pass.
        requestLayout()
    }

    /**
     * The label's text field.
     */
    fun getLabel(): AbstractTextField = getBody().text

    fun getTextField(): AbstractTextField = getLabel()

    override fun updateLayout() {
        super.updateLayout()
        if (!maxWidth.isNaN() && width > maxWidth) applySize(maxWidth, height, false)
    }

    override fun onClick() {
        onAction.dispatch(Event("action"))
    }
}
