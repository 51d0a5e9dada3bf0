/*
 * Stores the strip alpha, which starts at 1, and asks for a redraw when it is set.
 */
package td

import p7.Control

/**
 * The panel with the forecast's day tiles; its colour and colour alpha tint the strip behind the tiles.
 */
open class ForecastPanel : Control() {
    var stripAlpha = 1f
        private set

    init {
        styleName = "ForecastPanel"
    }

    fun setColorAlpha(value: Float) {
        stripAlpha = value
        // A redraw is requested even when the value is unchanged.
        requestRedraw()
    }
}
