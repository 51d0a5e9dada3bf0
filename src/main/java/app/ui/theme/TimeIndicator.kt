/*
 * A UiPanel with an optional label placed by two margins; each setter stores its value and asks
 * for layout.
 */
package app.ui.theme

import rs.lib.mp.ui.UiPanel
import text.AbstractTextField

/**
 * The framed time of the moment shown, away from now; the theme may give it no label, then only
 * the frame shows.
 */
open class TimeIndicator : UiPanel() {
    private var label: AbstractTextField? = null
    private var marginTop = 0f
    private var marginLeft = 0f

    init {
        styleName = "TimeIndicator"
    }

    fun setLabel(value: AbstractTextField?) {
        // A null value only removes the old label.
        label?.let { removeChild(it) }
        label = value
        if (value != null) addChild(value)
        requestLayout()
    }

    fun setMarginTop(value: Float) {
        marginTop = value
        requestLayout()
    }

    fun setMarginLeft(value: Float) {
        marginLeft = value
        requestLayout()
    }

    override fun updateLayout() {
        // The label is moved before the panel's own layout runs; with no label, only that layout
        // runs.
        label?.let {
            it.x = marginLeft
            it.y = marginTop
        }
        super.updateLayout()
    }
}
