/*
 * Holds one menu item id as a plain Java field.
 */
package eh

import yo.app.R

/**
 * Menu item ids shared by the app's screens.
 */
object ItemIds {
    @JvmField
    val submit: Int = R.id.submit
}
