/*
 * Exposes a dialog layout id as a property read from the generated resource class.
 */
package landscapeui

import yo.app.R

/**
 * Layouts the landscape dialogs inflate.
 */
object DialogLayouts {
    val okButtonBar: Int
        get() = R.layout.b18_ok_button_bar
}
