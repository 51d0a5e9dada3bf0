/*
 * When the app is opened from the ongoing notification, this logs an "action" analytics event,
 * selects the notification's location if the intent names one, and returns the main window to its
 * main view. After dispose() every later intent is ignored.
 */
package app.alarm

import android.content.Intent
import app.util.Analytics
import app.util.Logger
import yo.lib.mp.model.YoModel

/**
 * Handles the app being opened from the ongoing notification: counts the click and shows the
 * location the notification was for.
 */
class OngoingNotificationController(private val fragment: MainFragment) {
    private var isDisposed = false

    fun handleIntent(intent: Intent) {
        if (isDisposed) return
        val locationId = intent.getStringExtra(OngoingNotificationIntents.EXTRA_LOCATION_ID)
        Logger.info("OngoingNotificationController", "handleIntent(), locationId=$locationId")
        val params = HashMap<String, String?>()
        params["name"] = "ongoing_notification"
        Analytics.logEvent("action", params)
        // Without a location id the current selection stays as it is, but the window still returns
        // to main.
        if (locationId != null) {
            val locationManager = YoModel.locationManager
            locationManager.selectLocation(locationId, true)
            locationManager.apply()
        }
        fragment.win.returnToMain()
    }

    fun dispose() {
        isDisposed = true
    }
}
