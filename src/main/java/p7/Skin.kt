package p7

import rs.lib.mp.pixi.Bitmap
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The look of a control: a body (a shape, an image or a frame) tinted and faded by values that
 * the theme names. Each property names the theme value the skin follows (for one,
 * "backgroundColor"); a fixed value set with setAlphaValue or color applies while no property is
 * named. The dark properties apply in the theme's dark mode. The owner sizes it with setSize.
 */
open class Skin(val body: DisplayObject) : AlphaSkin() {
    private var alphaProperty: String? = null
    private var colorProperty: String? = null
    private var darkAlphaProperty: String? = null
    private var darkColorProperty: String? = null
    private var alphaValue = 1f
    private var fixedColor: Int? = null
    private var darkColor: Int? = null

    init {
        addChild(body)
    }

    fun setAlphaProperty(name: String?) {
        alphaProperty = name
    }

    fun setColorProperty(name: String?) {
        colorProperty = name
    }

    fun setDarkAlphaProperty(name: String?) {
        darkAlphaProperty = name
    }

    fun setDarkColorProperty(name: String?) {
        darkColorProperty = name
    }

    /**
     * A fixed alpha; it applies where no alpha property is named.
     */
    fun setAlphaValue(value: Float) {
        alphaValue = value
        alphaProperty = null
        alpha = value
    }

    override var color: Int
        get() = super.color
        set(value) {
            if (!applying) fixedColor = value
            super.color = value
            body.color = value
        }

    private var applying = false

    /**
     * A fixed colour for the dark mode.
     */
    fun setDarkColor(value: Int) {
        darkColor = value
    }

    /**
     * Sizes the body: a bitmap or a frame takes the size, other bodies keep theirs.
     */
    open fun setSize(width: Float, height: Float) {
        when (val b = body) {
            is Bitmap -> b.setSize(width, height)
            is Control -> b.setSize(width, height)
            is DisplayObjectContainer -> b.children.forEach { if (it is Bitmap) it.setSize(width, height) }
        }
    }

    override fun applyTheme(theme: UiManager) {
        val dark = theme.isDark
        val colorName = if (dark && darkColorProperty != null) darkColorProperty else colorProperty
        val alphaName = if (dark && darkAlphaProperty != null) darkAlphaProperty else alphaProperty
        val fixed = fixedColor ?: 0xffffff
        applying = true
        color = if (colorName != null) theme.getColor(colorName) else if (dark) darkColor ?: fixed else fixed
        alpha = if (alphaName != null) theme.getAlpha(alphaName) else alphaValue
        super.applyTheme(theme)
        applying = false
    }

    override fun toString(): String = "Skin(name=$name, body=$body)"
}
