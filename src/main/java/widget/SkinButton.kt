/*
 * Passes every tap on to the onClick signal as a "click" event. init must run before use: it
 * invalidates the content and gives the button a SolidRect skin.
 */
package widget

import p7.Skin
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.SolidRect
import text.AbstractTextField
import ui.Button

/**
 * A button with a text label on a filled skin; the theme dresses it by its name. A tap dispatches
 * [onClick]. [init] builds the label and the skin.
 */
class SkinButton : Button() {
    val onClick = Signal<Event>()

    val label: AbstractTextField
        get() = getBody().text

    fun init() {
        invalidateContent()
        setSkin(Skin(SolidRect()))
    }

    override fun onClick() {
        onClick.dispatch(Event("click"))
    }
}
