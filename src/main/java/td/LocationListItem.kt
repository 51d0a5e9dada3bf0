/*
 * Holds a day tile's skins, text styles and text colour, with edge flags fixed at construction.
 * Only the tile skin joins the display list; the focused skin and the styles are only stored.
 */
package td

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.UiPanel
import text.TextStyle

/**
 * A day tile of the forecast panel: the tile skin, the tab skin (a [StateSkin]), the date and the
 * temperature. The first and the last tile of a row are its edges.
 */
open class LocationListItem(val isLeftEdge: Boolean = false, val isRightEdge: Boolean = false) : UiPanel() {
    private var tileSkin: DisplayObject? = null
    private var focusedSkin: DisplayObject? = null
    private var dateStyle: TextStyle? = null
    private var tempStyle: TextStyle? = null
    /**
     * The colour is RGB without alpha and defaults to white.
     */
    var textColor = 0xffffff

    init {
        styleName = "DayTile"
    }

    fun setTileSkin(value: DisplayObject) {
        // The old tile skin is removed first, so repeated calls leave exactly one tile skin as a
        // child.
        tileSkin?.let { removeChild(it) }
        tileSkin = value
        // Index 0 puts the skin under all other children, so it draws behind the texts.
        addChildAt(value, 0)
    }

    fun getTileSkin(): DisplayObject? = tileSkin

    fun setFocusedSkin(value: DisplayObject) {
        focusedSkin = value
    }

    fun getFocusedSkin(): DisplayObject? = focusedSkin

    fun setDateStyle(style: TextStyle) {
        dateStyle = style
    }

    fun setTempStyle(style: TextStyle) {
        tempStyle = style
    }
}
