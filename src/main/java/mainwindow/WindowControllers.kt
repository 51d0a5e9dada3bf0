package mainwindow

import android.app.AlertDialog
import app.alarm.MainFragment
import app.alarm.MainWindow
import core.RunMode
import i18n.Localizer
import navigation.LandscapeNavigator
import rs.lib.mp.thread.Threads
import yo.lib.mp.model.YoModel

/**
 * Shows what the app is over the main window: its name and version. The about page itself
 * (yo.host.ui.options.AboutActivity) is not in the build, so this is the short form.
 */
class AboutController(private val fragment: MainFragment) {
    fun open() {
        val context = fragment.requireActivity()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val name = context.applicationInfo.loadLabel(context.packageManager)
        fragment.onBeforeNativeWindowOpen()
        AlertDialog.Builder(context)
            .setTitle(Localizer.translate("About"))
            .setMessage("$name ${info.versionName}")
            .setPositiveButton(Localizer.translate("OK"), null)
            .setOnDismissListener { fragment.onAfterNativePopupClosed() }
            .show()
    }
}

/**
 * The weather radar of the main window: available where the map is, the remote config turns the
 * radar on and the window shows the landscape (not the editor); [open] opens the radar screen.
 */
class RadarController(private val win: MainWindow, private val fragment: MainFragment) {
    fun isAvailable(): Boolean {
        return win.getMode() == LandscapeNavigator.Mode.REGULAR &&
            YoModel.isMapAvailable &&
            YoModel.remoteConfig.getBoolean("foreca_radar_enabled")
    }

    fun open() {
        fragment.openRadarActivity()
    }
}

/**
 * Ends the demo the main window plays: the window goes back to its main view.
 */
class DemoModeController(private val win: MainWindow) {
    fun exit() {
        if (!RunMode.isDemoMode) return
        RunMode.isDemoMode = false
        win.returnToMain()
    }
}

/**
 * Ends the screen saver the main window runs: the window is closed, as a screen saver ends.
 */
class ScreenSaverController(private val win: MainWindow) {
    fun exit() {
        if (!RunMode.isScreenSaverMode) return
        RunMode.isScreenSaverMode = false
        Threads.mainThread().post { win.requestClose() }
    }
}
