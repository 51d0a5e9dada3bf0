/*
 * Logs a screen_view analytics event only when the screen changes. The screen is the given name,
 * or else the activity's simple class name, and the class is always the activity's.
 */
package yo.host

import android.app.Activity
import app.util.Analytics

/**
 * Reports which screen the user sees. A named screen shown inside an activity (an organizer over
 * the main screen) is reported under its name; null returns to the activity's own screen.
 */
class ScreenTracker {
    var currentScreen: String? = null
        private set

    fun setScreen(activity: Activity, name: String?) {
        val screen = name ?: activity.javaClass.simpleName
        // Example: two calls with null for the same activity log only once.
        if (screen == currentScreen) return
        currentScreen = screen
        val params = HashMap<String, String?>()
        params["screen_name"] = screen
        params["screen_class"] = activity.javaClass.simpleName
        Analytics.logEvent("screen_view", params)
    }
}
