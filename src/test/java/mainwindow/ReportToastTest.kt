/*
 * Opens the report-weather dialog from the main fragment, picks its first item and checks that the
 * screen's report toast ends up attached directly to the screen and running.
 */
package mainwindow

import androidx.appcompat.app.AlertDialog
import android.os.Looper
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.host.YoWindowApplication

/**
 * A weather reported from the main screen's dialog is thanked for with the toast on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.ReportToast"])
class ReportToastTest {
    @Test
    fun reportShowsTheToast() {
        val fragment = ScreenTestSupport.start()
        fragment.openReportWeatherDialog()
        // The dialog is shown through main-looper work, so the looper is drained before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicking position 0 stands for choosing the first listed weather; no item view is
        // passed, and the next drain lets the choice's effects run.
        dialog.listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val screen = fragment.win.scene.screen
        // assertSame on the parent shows the toast was added to this very screen, not merely
        // created.
        assertSame(screen, screen.reportToast.parent)
        assertTrue(screen.reportToast.isRunning())
    }
}
