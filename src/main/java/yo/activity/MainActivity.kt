/*
 * Adds MainFragment once, on first creation. It passes new intents, post-resume, window focus,
 * activity results and back presses on to that fragment, looking it up by container id each time,
 * so a fragment the system restored is found too. It tracks whether it is paused and whether it is
 * shown over the lock screen, and dispatches signals on user interaction and on configuration
 * changes. From API 27 the lock screen display uses the activity's own methods, and before that it
 * uses window flags.
 */
package yo.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.alarm.ConfigurationChangeEvent
import app.alarm.MainFragment
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * The launcher activity: it hosts the main screen, MainFragment, and passes it the activity calls a
 * fragment does not get by itself (new intents, post-resume, window focus, back).
 */
class MainActivity : AppCompatActivity() {
    /**
     * Dispatched on each user interaction with the activity.
     */
    val onActivityEvent = Signal<Any?>()
    /**
     * Dispatched with the new configuration for the changes the activity handles itself instead of
     * being recreated.
     */
    val onConfigurationChange = Signal<ConfigurationChangeEvent?>()

    /**
     * Starts true, so the activity counts as paused until its first onResume.
     */
    private var isPaused = true
    private var shownOverLockScreen = false

    private val mainFragment: MainFragment?
        get() = supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding another would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.main_fragment_container, MainFragment())
                .commitNow()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mainFragment?.onNewIntent(intent)
    }

    override fun onResume() {
        // The flag is cleared before super.onResume and set before super.onPause, so fragments
        // paused inside super.onPause already see isActivityPaused() as true.
        isPaused = false
        super.onResume()
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        mainFragment?.onPostResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mainFragment?.onWindowFocusChanged(hasFocus)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        onActivityEvent.dispatch(null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChange.dispatch(ConfigurationChangeEvent(newConfig))
    }

    /**
     * Results of the flows started on the activity itself (the in-app update's) go to the main
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mainFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The fragment consumes back by returning true; null or false falls through to the default
        // handling.
        if (mainFragment?.onBackPressed() == true) return
        super.onBackPressed()
    }

    fun isActivityPaused(): Boolean = isPaused

    fun isShownOverLockScreen(): Boolean = shownOverLockScreen

    /**
     * Shows the activity over the lock screen and turns the screen on, for a ringing alarm.
     */
    fun showOverLockScreen() {
        shownOverLockScreen = true
        // setShowWhenLocked and setTurnScreenOn exist from API 27; older versions set the
        // equivalent window flags instead.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    fun clearShowOverLockScreen() {
        shownOverLockScreen = false
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(false)
            setTurnScreenOn(false)
        } else {
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * True whenever FLAG_KEEP_SCREEN_ON is on the window, whatever set it; this class only clears
     * it.
     */
    fun isKeepingScreenOn(): Boolean =
        (window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0

    fun stopKeepingScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun exitApp() {
        finish()
    }
}
