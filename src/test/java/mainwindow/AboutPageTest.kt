package mainwindow

import android.app.Activity
import android.os.Looper
import app.alarm.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.options.AboutActivity

/**
 * About from the settings opens the about page over the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.AboutController"])
class AboutPageTest {
    @Test
    fun aboutOpensTheAboutPage() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }

        fragment.win.aboutController.open()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AboutActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
