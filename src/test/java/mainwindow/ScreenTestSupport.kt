package mainwindow

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.alarm.MainFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point3
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport

/**
 * Starts the app on its main screen and touches the controls on the landscape view as a finger
 * would.
 */
object ScreenTestSupport {
    fun start(): MainFragment = mainFragment(launch().get())

    /**
     * Starts the app on its main screen; the controller hands the activity new intents.
     */
    fun launch(): ActivityController<MainActivity> {
        HostTestSupport.loadHost()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        HostTestSupport.idleUntil { mainFragment(controller.get()).isAppReady }
        return controller
    }

    fun mainFragment(activity: MainActivity): MainFragment =
        activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment

    fun touch(fragment: MainFragment, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        fragment.win.scene.glView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Taps the object near its top left corner.
     */
    fun tap(fragment: MainFragment, target: DisplayObject) {
        val p = target.localToGlobal(Point3(4f, 4f))
        touch(fragment, MotionEvent.ACTION_DOWN, p.x, p.y)
        touch(fragment, MotionEvent.ACTION_UP, p.x, p.y)
    }
}
