/*
 * Exposes a dialog view id as a property read from the generated resource class.
 */
package landscapeui

import yo.app.R

/**
 * Ids of the views the landscape dialogs look up.
 */
object DialogIds {
    val okButton: Int
        get() = R.id.ok_button
}
