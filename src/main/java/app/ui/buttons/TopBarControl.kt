/*
 * A UiPanel whose only addition is the style name set on construction.
 */
package app.ui.buttons

import rs.lib.mp.ui.UiPanel

/**
 * A bar along the top of a screen on a dark strip, dressed by the theme's "TopBar" style.
 */
open class TopBarControl : UiPanel() {
    init {
        styleName = "TopBar"
    }
}
