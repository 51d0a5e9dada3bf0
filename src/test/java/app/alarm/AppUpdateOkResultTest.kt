/*
 * Reuses AppUpdateResultTest.showUpdateFlow to reach Play's update flow, then delivers RESULT_OK
 * with the same request code the cancel test uses and expects a success toast and no further
 * activity.
 */
package app.alarm

import android.app.Activity
import android.os.Looper
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import yo.host.YoWindowApplication

/**
 * Settings > Check for update: Play's update flow ends with OK, which is taken as a success; the
 * store page is not opened.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.alarm.AppUpdateOkResult"])
class AppUpdateOkResultTest {
    @Test
    fun okUpdateFlowIsASuccess() {
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()
        AppUpdateResultTest.showUpdateFlow(fragment)
        // Earlier starts are cleared so the null check below sees only what the OK result starts.
        shadowOf(main).clearNextStartedActivities()
        shadowOf(main).callOnActivityResult(18, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("App update complete ok", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
