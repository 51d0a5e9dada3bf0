/*
 * Holds one menu resource id as a plain Java field.
 */
package eh

import yo.app.R

/**
 * Menu resource ids shared by the app's screens.
 */
object MenuIds {
    @JvmField
    val submit: Int = R.menu.b20_submit
}
