/*
 * Each controller handles one main-window action: opening activities, the radar, leaving demo or
 * screen-saver mode, a message dialog, removing the edit overlay, or opening notification
 * settings. Activities go through openOverWindow. It tells the fragment before the start, and
 * tells it again after a result whose first argument is true.
 */
package mainwindow

import android.content.Intent
import android.provider.Settings
import dialogs.DialogButton
import dialogs.PlatformDialog
import app.alarm.MainFragment
import app.alarm.MainWindow
import core.RunMode
import navigation.LandscapeNavigator
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.Threads
import ui.ActivityResultController
import yo.host.ui.options.AboutActivity
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * Opens the about page (yo.host.ui.options.AboutActivity) over the main window; the window comes
 * back when it closes.
 */
class AboutController(private val fragment: MainFragment) {
    fun open() {
        openOverWindow(fragment, Intent(fragment.requireActivity(), AboutActivity::class.java))
    }
}

/**
 * Opens the activity over the main window; the window comes back when it closes.
 */
private fun openOverWindow(fragment: MainFragment, intent: Intent) {
    // Called first, so the fragment hears of the opening before the activity starts.
    fragment.onBeforeNativeWindowOpen()
    val controller = fragment.activityResultController
    // once drops the listener after the first result, so each opening registers a listener of its
    // own.
    controller.onResult.once(object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val e = value as ActivityResultController.Result
            // The first argument of the result is cast to Boolean. Only true tells the fragment
            // that the activity closed.
            if (e.args[0] as Boolean) {
                fragment.onAfterNativeActivityClosed()
            }
        }
    })
    controller.startActivity(fragment, intent)
}

/**
 * The weather radar of the main window: available where the map is, the remote config turns the
 * radar on and the window shows the landscape (not the editor); [open] opens the radar screen.
 */
class RadarController(private val win: MainWindow, private val fragment: MainFragment) {
    fun isAvailable(): Boolean {
        // All three conditions must hold: outside the regular mode the radar is unavailable,
        // whatever the config says.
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
        // Does nothing outside demo mode, so a second exit does not return to the main view again.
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
        // The flag is cleared at once, while the close request is posted to the main thread and
        // runs after the current work.
        Threads.mainThread().post { win.requestClose() }
    }
}

/**
 * Shows a message with a title over the main window.
 */
class MessageController(private val fragment: MainFragment) {
    fun show(title: String, message: String) {
        val dialog = PlatformDialog(fragment.requireContext())
        dialog.setTitle(title)
        dialog.setMessage(message)
        // A single OK button; what a tap on it does is left to the dialog.
        dialog.setButton(DialogButton("OK"))
        dialog.show()
    }
}

/**
 * The screen shown over the window in its edit place (the wizard's sky cutout); [close] takes it
 * away.
 */
class OverlayController(private val fragment: MainFragment) {
    fun close() {
        val manager = fragment.childFragmentManager
        // When no fragment sits in that container, nothing is done.
        val overlay = manager.findFragmentById(R.id.landscape_edit_fragment) ?: return
        // commit schedules the removal, so the overlay is gone only after the transaction runs.
        manager.beginTransaction().remove(overlay).commit()
    }
}

/**
 * Opens the system's notification settings of the app over the main window.
 */
class NotificationSettingsController(private val fragment: MainFragment) {
    fun open() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, fragment.requireContext().packageName)
        openOverWindow(fragment, intent)
    }
}
