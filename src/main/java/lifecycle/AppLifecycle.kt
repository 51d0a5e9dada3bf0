/*
 * Tracks whether the app is in the foreground by counting started activities through lifecycle
 * callbacks and by following the screen on and off broadcasts through a receiver. attach registers
 * both, and it must run before isActive means anything. Until attach runs, the count stays 0, so
 * isActive returns false. Each broadcast sets the screen flag before its signal is dispatched, so
 * a listener that reads isActive sees the new state. All of this state lives in one object and is
 * shared by the whole process.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import rs.lib.mp.event.Signal

/**
 * Whether the app is in front of the user: one of its activities is started and the screen is on.
 * The host attaches it to the application; screen on and off are dispatched as they come.
 */
object AppLifecycle {
    private val screenOn = Signal<Any?>()
    private val screenOff = Signal<Any?>()
    private var startedActivityCount = 0
    private var isScreenOn = true
    private var application: Application? = null

    fun getScreenOn(): Signal<Any?> = screenOn

    fun getScreenOff(): Signal<Any?> = screenOff

    /**
     * Both conditions must hold: two started activities with the screen off give false, and one
     * started activity with the screen on gives true.
     */
    fun isActive(): Boolean = startedActivityCount > 0 && isScreenOn

    fun attach(application: Application) {
        // A second attach is ignored, even with another application, so the callbacks and the
        // receiver are registered only once.
        if (this.application != null) return
        this.application = application
        application.registerActivityLifecycleCallbacks(activityCallbacks)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        application.registerReceiver(screenReceiver, filter)
    }

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> {
                    isScreenOn = true
                    screenOn.dispatch(null)
                }
                Intent.ACTION_SCREEN_OFF -> {
                    isScreenOn = false
                    screenOff.dispatch(null)
                }
            }
        }
    }

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivityCount++
        }

        override fun onActivityStopped(activity: Activity) {
            // This guard keeps the count from going below zero, for example when a stop arrives
            // for an activity that started before attach.
            if (startedActivityCount > 0) startedActivityCount--
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
