/*
 * Keeps an optional icon at child index 0 of the body, in front of the label. updateLayout centres
 * the body in a box of at least minWidth by minHeight and makes that whole box the hit rectangle.
 * Tween property names are only collected here.
 */
package widget

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Rectangle2
import text.AbstractTextField
import text.TextStyle
import ui.Button

/**
 * A button with no background of its own: an icon and a label in a row, centred in a box with
 * rounded corners that is at least the size set and grows to fit them. A tap on the box
 * dispatches [onClick] while the button is clickable (see SkinnedButton.isClickable). [setup] builds the label.
 */
class TransparentButton : Button() {
    val onClick = Signal<Event>()

    /**
     * How the renderer blends the button over what lies below; kept for the renderer, which (the
     * GL stand-in) draws nothing.
     */
    var blendMode = 1

    /**
     * Corner radius of the box.
     */
    var radius = 0f

    private var icon: Image? = null

    /**
     * Names of the properties that the theme changes by tween rather than at once.
     */
    private val tweenProperties = ArrayList<String>()
    private val colorTweenProperties = ArrayList<String>()

    val label: AbstractTextField
        get() = getBody().text

    fun setup() {
        invalidateContent()
    }

    fun addTweenProperty(name: String) {
        tweenProperties.add(name)
    }

    fun addColorTweenProperty(name: String) {
        colorTweenProperties.add(name)
    }

    fun setFontStyle(style: TextStyle) {
        label.style = style
    }

    /**
     * Puts the image before the label; the same image again changes nothing.
     */
    fun setIcon(image: Image?) {
        // Identity check, so passing the same image again neither removes nor re-adds it.
        if (icon === image) return
        val body = getBody()
        // The old icon leaves the body before the new one goes first, so the body never holds more
        // than one icon.
        icon?.let { body.removeChild(it) }
        icon = image
        image?.let { body.addChildAt(it, 0) }
    }

    /**
     * Lays the icon and label out, sizes the box to them and makes the box the hit area.
     */
    public override fun updateLayout() {
        val body = getBody()
        body.updateLayout()
        // Example: minWidth 100 and a body 60 wide give w = 100 and body.x = 20; a body 120 wide
        // gives w = 120 and body.x = 0.
        val w = maxOf(minWidth, body.width)
        val h = maxOf(minHeight, body.height)
        body.x = (w - body.width) / 2
        body.y = (h - body.height) / 2
        applySize(w, h, false)
        // Taps anywhere in the box count, including the padding around the icon and the label.
        hitRect = Rectangle2(0f, 0f, w, h)
    }

    override fun onClick() {
        if (isClickable) onClick.dispatch(Event("click"))
    }
}
