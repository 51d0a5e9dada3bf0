/*
 * Adapts the main window to MainView. The getters on the screen, model, session and layout read
 * the window's state on each call. The controller and search actions post to the main thread and
 * call the fragment or the window there. The nested objects are built once for each view.
 */
package mainwindow

import app.alarm.MainFragment
import app.alarm.MainWindow
import c8.AppInfo
import main.MainView
import navigation.LandscapeNavigator
import p7.UiManager
import rs.lib.mp.thread.Threads
import yo.lib.mp.model.location.Location

/**
 * The main window's view as the controls on its stage see it. Requests of the controls go to the
 * fragment on the main thread.
 */
class WindowView(private val win: MainWindow, private val fragment: MainFragment) : MainView {
    private val screen = object : MainView.Screen {
        // The colour is read from the stage's UI manager on every call.
        override fun getIconColor(): Int = win.scene.stage.getUiManager().getColor("color")

        override fun getModel(): MainView.Model = model
    }

    private val model = object : MainView.Model {
        override fun getLocations(): MainView.Locations = object : MainView.Locations {
            // Always the window's own location.
            override fun getSelected(): Location = win.model.location
        }
    }

    private val controller = object : MainView.Controller {
        override fun openRadar() {
            // Each action is posted rather than run in place, so it runs on the main thread after
            // the current work.
            Threads.mainThread().post { win.getRadarController().open() }
        }

        override fun openWeatherReport() {
            Threads.mainThread().post { fragment.openReportWeatherDialog() }
        }

        override fun openMenu() {
            Threads.mainThread().post { fragment.overflowMenuController.open() }
        }
    }

    /**
     * 0 in the regular mode, 2 while the landscape is edited (a reduced mode, without the round
     * buttons).
     */
    override fun getMode(): Int = if (win.getMode() == LandscapeNavigator.Mode.REGULAR) 0 else 2

    override fun getScreen(): MainView.Screen = screen

    override fun getController(): MainView.Controller = controller

    override fun show() {
        Threads.mainThread().post { win.returnToMain() }
    }

    override val session = object : MainView.Session {
        override fun getTheme(): UiManager = win.scene.stage.getTheme()
    }

    override val layoutMode: Int
        get() = if (AppInfo.isWide()) 1 else 0

    override val locationModel: WindowModel
        get() = win.model

    override val searchController = object : MainView.SearchController {
        override fun startSearch() {
            Threads.mainThread().post { fragment.openLocationSearch() }
        }
    }
}
