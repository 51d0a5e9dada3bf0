/*
 * Counts go up on start and resume and down on stop and pause. currentActivity is the last
 * activity resumed. It stays set through pause and stop and is cleared only when that same
 * activity is destroyed.
 */
package hostcore

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities: how many are started and resumed, and which one is on top.
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    var startedCount = 0
        private set
    var resumedCount = 0
        private set
    var currentActivity: Activity? = null
        private set

    /**
     * True while at least one activity is between start and stop.
     */
    val isInForeground: Boolean
        get() = startedCount > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCount++
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        resumedCount--
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Destroying any other activity leaves currentActivity as it is.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
}
