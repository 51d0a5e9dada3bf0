/*
 * Extends the skinned button with an optional icon image, an optional text row and click
 * detection. An icon sets a hit rectangle of the texture's size; without one, the hit area comes
 * from the laid-out text row. motion tracks a pressed flag from down to up. onClick runs only when
 * an up lands on the button after a down.
 */
package ui

import p7.SkinnedButton
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.pixi.TextureRegion
import rs.lib.mp.ui.IconTextRow
import text.TextStyle
import textfield.TextField

/**
 * A tappable control on the stage, showing an icon image or a text label. A press that goes down and comes up
 * on the button calls [onClick].
 */
open class Button(skin: DisplayObject? = null) : SkinnedButton() {
    /**
     * Changes of interactivity take effect at once, without waiting for the press to end.
     */
    var instantInteractivityChange = false

    /**
     * Shows the hand pointer over the button where the platform has a pointer.
     */
    var isHandCursor = false

    private var image: Image? = null
    private var body: IconTextRow? = null
    private var iconColor: Int? = null
    /**
     * True between a down and the matching up or cancel.
     */
    private var pressed = false

    init {
        isInteractive = true
        if (skin != null) setSkin(skin)
    }

    /**
     * Shows the texture as the button icon; the button takes the icon's size as its hit area.
     */
    fun setImage(texture: TextureRegion?) {
        val current = image
        if (texture == null) {
            current?.let { removeChild(it) }
            image = null
            // With the rectangle cleared, getHitArea falls back to the text row, or to null when
            // there is none.
            hitRect = null
            return
        }
        // The existing image is reused; a new one is made and added only the first time.
        val img = current ?: Image(null).also {
            image = it
            addChild(it)
        }
        img.texture = texture
        iconColor?.let { img.color = it }
        hitRect = Rectangle2(0f, 0f, texture.width, texture.height)
    }

    fun getImage(): Image? = image

    /**
     * Builds the text label of the button when it has none yet, laid out inside the paddings as
     * the button's content; the label takes the default font manager that TextField uses.
     */
    fun invalidateContent() {
        // Builds the row once; later calls leave the existing label as it is.
        if (body != null) return
        val row = IconTextRow(null, TextField(TextStyle(FONT_NAME, FONT_SIZE)))
        body = row
        setIcon(row)
    }

    /**
     * The text label; invalidateContent() builds it.
     */
    fun getBody(): IconTextRow = checkNotNull(body) { "body missing, call invalidateContent() first" }

    /**
     * Without an icon, the button's box around its label is the hit area; the button is measured
     * again first, since no event tells of its text's size.
     */
    override fun getHitArea(): Rectangle2? {
        hitRect?.let { return it }
        body ?: return null
        requestLayout()
        validate()
        return super.getHitArea()
    }

    /**
     * Tints the icon, now and for icons set later.
     */
    fun setColorFilter(color: Int) {
        iconColor = color
        image?.color = color
    }

    override fun motion(e: RsEvent) {
        super.motion(e)
        if (!isInteractive || !isEnabled) {
            // While disabled, the press is kept unless instantInteractivityChange is set, so an up
            // after re-enabling can still click.
            if (instantInteractivityChange) pressed = false
            return
        }
        when {
            e.isDown() -> pressed = true
            e.getType() == RsEvent.CANCEL -> pressed = false
            e.isUp() -> {
                val click = pressed && globalHitTest(e.getX(), e.getY())
                // Cleared on every up, inside or outside, so the next click needs a new down.
                pressed = false
                if (click) onClick()
            }
        }
    }

    /**
     * Called on the stage thread when the button is tapped.
     */
    protected open fun onClick() {
    }

    private companion object {
        const val FONT_NAME = "sans-serif"
        const val FONT_SIZE = 16
    }
}
