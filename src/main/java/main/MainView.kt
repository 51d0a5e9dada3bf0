/*
 * Describes what the main window's controls need from the main view: its mode, its screen, its
 * theme, its location and the actions that open other screens. The nested interfaces lead from the
 * screen through its model to the selected location.
 */
package main

import mainwindow.WindowModel
import p7.UiManager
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

    /**
     * Controls read the tint colour and the selected location through getScreen, then getModel,
     * getLocations and getSelected.
     */
    fun getScreen(): Screen

    fun getController(): Controller

    /**
     * Brings the main view back in front of whatever covers it.
     */
    fun show()

    /**
     * The session of the view: the theme of its stage.
     */
    val session: Session

    /**
     * 1 where the header has room for the search icon beside the location's name, else 0.
     */
    val layoutMode: Int

    /**
     * The window's location and moment.
     */
    val locationModel: WindowModel

    /**
     * Opens the location search.
     */
    val searchController: SearchController

    /**
     * Gives the stage's UiManager, from which controls take the current theme.
     */
    interface Session {
        fun getTheme(): UiManager
    }

    interface SearchController {
        fun startSearch()
    }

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

        /**
         * Opens the overflow menu.
         */
        fun openMenu()
    }
}
