/*
 * Gives the layout resource id of the shared radio list item.
 */
package commonui

import yo.app.R

/**
 * Layouts of the shared list items.
 */
object ItemLayouts {
    val radioItem: Int
        get() = R.layout.b18_radio_item
}
