/*
 * Builds the main screen's header bar. createButtons adds a location button and a menu button,
 * once. updateLayout places them on a bar BAR_HEIGHT dp tall, scaled by the UI manager, below
 * topInset. The menu button sits flush right. The location button fills the space between the
 * right edge of any other visible button and the menu button. A tap on the menu reaches the main
 * view's controller through Root.
 */
package de

import app.App
import main.MainView
import rs.lib.mp.pixi.Image
import ui.Button

/**
 * The header of the main screen: the location button naming the window's location (a tap opens
 * the location search) and the menu button opening the overflow menu. Its buttons are made with
 * [createButtons] once the main window's view is set on the app.
 */
open class Header : HeaderView() {
    private val root = Root()

    var locationButton: HeaderLocationButton? = null
        private set

    var menuButton: Button? = null
        private set

    fun getRoot(): Root = root

    fun createButtons() {
        // A second call throws IllegalStateException, so the buttons are never doubled.
        check(locationButton == null) { "buttons already made" }
        val location = HeaderLocationButton(this)
        addChild(location)
        locationButton = location
        val menu = MenuButton()
        addChild(menu)
        menuButton = menu
        requestLayout()
    }

    /**
     * Lays the header out again, as its buttons' texts changed.
     */
    fun refresh() {
        requestLayout()
    }

    override fun updateLayout() {
        // Without a stage or a UI manager, the scale is 1.
        val scale = stage?.getUiManager()?.scale ?: 1f
        val barHeight = BAR_HEIGHT * scale
        // The height includes the inset: inset 24 at scale 2 gives 24 + 56 * 2 = 136.
        applySize(width, topInset + barHeight, false)
        var right = width
        menuButton?.let {
            // Validated first, so its width is known before it is placed.
            it.validate()
            right -= it.width
            it.x = right
            it.y = topInset + (barHeight - it.height) / 2
        }
        locationButton?.let {
            // The left edge is 0 when no other visible button exists.
            val left = children.filter { c -> c is Button && c !== it && c !== menuButton && c.isVisible }
                .maxOfOrNull { c -> c.x + (c as Button).width } ?: 0f
            it.x = left
            it.y = topInset
            it.setSize(right - left, barHeight)
        }
        // The base layout runs last, after the children are placed.
        super.updateLayout()
    }

    /**
     * Reaches the main window's view through the app.
     */
    class Root {
        fun getMainView(): MainView = App.get().mainView
    }

    /**
     * Opens the overflow menu.
     */
    private inner class MenuButton : Button() {
        init {
            name = "menu-button"
            styleName = "transparent-round-button"
            setIcon(Image(App.getContext().getAtlas().getTexture("menu")))
        }

        override fun onClick() {
            root.getMainView().getController().openMenu()
        }
    }

    private companion object {
        /**
         * The header's height below the inset, in dp.
         */
        const val BAR_HEIGHT = 56f
    }
}
