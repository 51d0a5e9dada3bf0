package yo.tv

import app.alarm.OverflowMenuController

/**
 * The main screen as a TV shows it: its menu, the overlay over the window and the landscape
 * organizer (on a TV it takes only the landscape to show).
 */
interface TvFragment {
    val menuController: OverflowMenuController

    fun closeOverlay()

    fun openLandscapeOrganizer(landscapeId: String?)
}
