package main

import yo.lib.mp.model.location.Location

/**
 * The main window's view as the controls on it see it: its view mode, its screen and the
 * controller that opens the other screens.
 */
interface MainView {
    /**
     * The current view mode; modes 2 and 3 are the reduced modes, in which the round buttons are
     * not shown.
     */
    fun getMode(): Int

    fun getScreen(): Screen

    fun getController(): Controller

    /**
     * Brings the main view back in front of whatever covers it.
     */
    fun show()

    interface Screen {
        /**
         * The colour icons are tinted with, following the current theme.
         */
        fun getIconColor(): Int

        fun getModel(): Model
    }

    /**
     * The model behind the screen.
     */
    interface Model {
        fun getLocations(): Locations
    }

    interface Locations {
        /**
         * The location the screen shows.
         */
        fun getSelected(): Location
    }

    interface Controller {
        fun openRadar()

        fun openWeatherReport()
    }
}
