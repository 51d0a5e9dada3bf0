package mainwindow

import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The bar along the top of the main screen, holding the back button.
 */
class TopBar : DisplayObjectContainer() {
    @JvmField
    val backButton = BackButton()

    init {
        name = "topBar"
        addChild(backButton)
    }
}
