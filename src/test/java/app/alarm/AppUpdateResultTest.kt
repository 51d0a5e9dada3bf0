/*
 * Swaps the update manager inside the fragment's AppUpdateController for Play's
 * FakeAppUpdateManager, then returns the settings screen's check-update result so the controller
 * starts the update flow on it. The activity result for request code 18 then reaches the
 * controller, which shows a toast with the result code; RESULT_CANCELED is 0.
 */
package app.alarm

import android.app.Activity
import android.os.Looper
import appupdate.GoogleAppUpdate
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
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
 * Settings > Check for update starts Play's update flow on the activity; the flow's result, a
 * cancel, reaches the update controller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.alarm.AppUpdateController"])
class AppUpdateResultTest {
    @Test
    fun cancelledUpdateFlowReachesTheUpdateController() {
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()
        showUpdateFlow(fragment)
        shadowOf(main).callOnActivityResult(18, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("App update error, resultCode=0", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /**
         * Settings > Check for update, with Play as the library's fake, which answers as Play
         * would: an update is there, and its flow is shown.
         */
        fun showUpdateFlow(fragment: MainFragment) {
            val main = fragment.requireActivity()
            val fake = FakeAppUpdateManager(main)
            // The fake reports an update as available, so checking starts a flow instead of ending
            // early.
            fake.setUpdateAvailable(2)
            // Reflection reads the controller's private updateManager and sets its
            // appUpdateManager to the fake; this must come before the check below, which goes
            // through that manager.
            val update = AppUpdateController::class.java.getDeclaredField("updateManager")
                .apply { isAccessible = true }.get(checkNotNull(fragment.updateController))
            GoogleAppUpdate::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(update, fake)

            fragment.openOptionsActivity()
            // Settings is opened for a result, and answering with RESULT_CHECK_UPDATE acts as the
            // user picking Check for update.
            val started = checkNotNull(shadowOf(main).nextStartedActivityForResult)
            shadowOf(main).receiveResult(started.intent, SettingsActivity.RESULT_CHECK_UPDATE, null)
            // The fake's confirmation dialog becoming visible shows the flow has started.
            HostTestSupport.idleUntil { fake.isConfirmationDialogVisible }
        }
    }
}
