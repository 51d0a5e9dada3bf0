/*
 * A UiPanel that only sets its style name on construction.
 */
package app.ui.theme

import rs.lib.mp.ui.UiPanel

/**
 * The framed container of the landscape's action buttons.
 */
open class LandscapeActions : UiPanel() {
    init {
        styleName = "LandscapeActionsContainer"
    }
}
