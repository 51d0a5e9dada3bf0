/*
 * Holds the main activity class the host registers; createMainIntent throws IllegalStateException
 * if it is called before setMainActivityClass.
 */
package clock

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Where the alarm clock's screens lead back to: the app's main activity, set by the host.
 */
object ClockNavigation {
    var mainActivityClass: Class<out Activity>? = null
        private set

    @JvmStatic
    fun setMainActivityClass(activityClass: Class<out Activity>) {
        mainActivityClass = activityClass
    }

    @JvmStatic
    fun createMainIntent(context: Context): Intent =
        Intent(context, checkNotNull(mainActivityClass) { "main activity class is not set" })
}
