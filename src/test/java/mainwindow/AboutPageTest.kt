/*
 * Opens the about page through the window's about controller. Robolectric's shadow activity then
 * shows AboutActivity as the next activity started for result. A cancelled result is handed back
 * and the looper idled, so its handling runs inside the test.
 */
package mainwindow

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()

        fragment.win.aboutController.open()
        // Idling before reading the started intent lets the start queued on the main looper
        // happen.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AboutActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
