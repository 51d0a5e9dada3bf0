/*
 * Extends the header only by a back button, added as a child once, when the bar is constructed.
 */
package mainwindow

import de.Header

/**
 * The bar along the top of the main screen: the header, holding the back button before the
 * location button and the menu button.
 */
class TopBar : Header() {
    @JvmField
    val backButton = BackButton()

    init {
        name = "topBar"
        addChild(backButton)
    }
}
