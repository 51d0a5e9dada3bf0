/*
 * Holds the classic inspector panel's three text styles and exposes its skin as a background. The
 * styles stay null until their setters run, and the theme style name is fixed when the panel is
 * built.
 */
package app.weather.info

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.UiPanel
import text.TextStyle

/**
 * The classic inspector's look: the title, subtitle and detail styles and the framed background
 * the theme's "ClassicInspector" style gives it.
 */
open class ClassicInspector : UiPanel() {
    var titleStyle: TextStyle? = null
        private set
    var subtitleStyle: TextStyle? = null
        private set
    var detailStyle: TextStyle? = null
        private set

    /**
     * Set before any styling is applied, so the theme finds the "ClassicInspector" style for this
     * panel.
     */
    init {
        styleName = "ClassicInspector"
    }

    /**
     * Reads and writes the panel's skin, so assigning a background replaces whatever skin the
     * theme supplied.
     */
    var background: DisplayObject?
        get() = getSkin()
        set(value) = setSkin(value)

    fun setTitleStyle(style: TextStyle) {
        titleStyle = style
    }

    fun setSubtitleStyle(style: TextStyle) {
        subtitleStyle = style
    }

    fun setDetailStyle(style: TextStyle) {
        detailStyle = style
    }
}
