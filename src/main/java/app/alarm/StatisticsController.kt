/*
 * Sends two analytics events: "main_intent" with the action and source of each intent that opened
 * the main screen, and "app_ready" with the launch counter after increasing it. Once disposed,
 * neither event is sent.
 */
package app.alarm

import android.content.Intent
import app.util.Analytics
import yo.lib.mp.model.options.GeneralSettings

/**
 * Counts app launches and reports where the main screen was opened from.
 */
class StatisticsController(private val fragment: MainFragment) {
    private var isDisposed = false

    /**
     * Reports the intent's action and its "source" extra (a widget, a notification, a shortcut).
     */
    fun trackIntent(intent: Intent) {
        if (isDisposed) return
        val params = HashMap<String, String?>()
        params["action"] = intent.action ?: "none"
        params["source"] = intent.getStringExtra("source")
        Analytics.logEvent("main_intent", params)
    }

    fun onAppReady() {
        if (isDisposed) return
        // The count is stored before it is reported, so a stored count of 0 is reported as 1.
        GeneralSettings.launchCount = GeneralSettings.launchCount + 1
        val params = HashMap<String, String?>()
        params["count"] = GeneralSettings.launchCount.toString()
        Analytics.logEvent("app_ready", params)
    }

    fun dispose() {
        isDisposed = true
    }
}
