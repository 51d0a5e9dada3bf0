/*
 * Shows page dots in a row. Setting count, selectedIndex or either texture requests a layout, and
 * each layout throws away the old dots and builds count new ones from x 0 rightwards.
 */
package sd

import p7.Control
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.TextureRegion

/**
 * A row of dots telling which of [count] pages shows; the selected page's dot takes the selected
 * texture.
 */
open class CrumbBar : Control() {
    private var texture: TextureRegion? = null
    private var selectedTexture: TextureRegion? = null
    var count = 0
        set(value) {
            field = value
            requestLayout()
        }
    var selectedIndex = 0
        set(value) {
            field = value
            requestLayout()
        }

    init {
        styleName = "CrumbBar"
    }

    fun setTexture(value: TextureRegion) {
        texture = value
        requestLayout()
    }

    fun setSelectedTexture(value: TextureRegion) {
        selectedTexture = value
        requestLayout()
    }

    override fun updateLayout() {
        removeChildren()
        var x = 0f
        for (i in 0 until count) {
            val dot = Image(if (i == selectedIndex) selectedTexture else texture)
            dot.x = x
            addChild(dot)
            // The next dot starts one and a half dot widths on, so 10 px dots leave 5 px gaps. A
            // selectedIndex outside 0 until count marks no dot.
            x += dot.width * 1.5f
        }
    }
}
