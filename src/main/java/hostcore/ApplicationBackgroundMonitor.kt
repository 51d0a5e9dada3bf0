/*
 * start registers lifecycle callbacks with the application and dispose removes them. Activity
 * starts and stops move a count, and setBackground dispatches onChange only when the state really
 * changes. isBackground stays true until an activity start is seen.
 */
package hostcore

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util.AppContext
import rs.lib.mp.event.Signal

/**
 * Tells whether the whole application is in the background: it goes there when its last started
 * activity stops and comes back when one starts.
 */
class ApplicationBackgroundMonitor {
    val onChange = Signal<Boolean>()

    var isBackground = true
        private set

    private var startedCount = 0

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Every start sets foreground, but setBackground drops repeats, so a second activity
            // starting dispatches nothing.
            startedCount++
            setBackground(false)
        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0) {
                setBackground(true)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun start() {
        AppContext.application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun dispose() {
        AppContext.application.unregisterActivityLifecycleCallbacks(callbacks)
    }

    private fun setBackground(value: Boolean) {
        // Repeats are dropped so that listeners see only real changes.
        if (isBackground == value) return
        isBackground = value
        onChange.dispatch(value)
    }
}
