/*
 * A panel styled "Header" that stores its top inset and an optional text style. Setting the inset
 * requests a layout, so a subclass can place its children below it.
 */
package de

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.UiPanel
import text.TextStyle

/**
 * The header along the top of the main screen on its dark strip, below the status bar's inset;
 * dressed by the theme's "Header" style.
 */
open class HeaderView : UiPanel() {
    var topInset = 0f
        private set
    private var textStyle: TextStyle? = null

    init {
        styleName = "Header"
    }

    fun setTopInset(value: Float) {
        topInset = value
        requestLayout()
    }

    fun setBackgroundSkin(value: DisplayObject) {
        setSkin(value)
    }

    /**
     * Only stored; unlike setTopInset, it requests no layout.
     */
    fun setTextStyle(style: TextStyle) {
        textStyle = style
    }

    fun getTextStyle(): TextStyle? = textStyle
}
