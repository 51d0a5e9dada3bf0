/*
 * A panel whose look comes from the theme style named InspectorFolder.
 */
package ud

import rs.lib.mp.ui.UiPanel

/**
 * The framed folder the inspector's pages lie in.
 */
open class InspectorFolder : UiPanel() {
    init {
        styleName = "InspectorFolder"
    }
}
