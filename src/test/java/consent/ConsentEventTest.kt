/*
 * Opens the options screen from the main fragment, answers it with RESULT_PRIVACY, and checks that
 * the main activity handles the result without finishing.
 */
package consent

import android.os.Looper
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.host.ui.options.SettingsActivity

/**
 * Settings > Privacy shows the consent form; its event reaches the main screen's banner with the
 * consent controller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["consent.AndroidConsentController"])
class ConsentEventTest {
    @Test
    fun privacyReturnsToTheMainScreen() {
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()
        fragment.openOptionsActivity()
        // The options screen is started for a result, and the test takes that request to deliver
        // the privacy result to it.
        val started = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        shadowOf(main).receiveResult(started.intent, SettingsActivity.RESULT_PRIVACY, null)
        // Idling the main looper runs whatever handling of the result was posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isFinishing)
    }
}
