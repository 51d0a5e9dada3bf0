package app.alarm

import android.app.Activity
import android.os.Looper
import appupdate.GoogleAppUpdate
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.options.SettingsActivity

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
        val fake = FakeAppUpdateManager(main)
        fake.setUpdateAvailable(2)
        val update = AppUpdateController::class.java.getDeclaredField("updateManager")
            .apply { isAccessible = true }.get(checkNotNull(fragment.updateController))
        GoogleAppUpdate::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(update, fake)

        fragment.openOptionsActivity()
        val started = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        shadowOf(main).receiveResult(started.intent, SettingsActivity.RESULT_CHECK_UPDATE, null)
        HostTestSupport.idleUntil { fake.isConfirmationDialogVisible }
        shadowOf(main).clearNextStartedActivities()
        shadowOf(main).callOnActivityResult(18, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("App update complete ok", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
