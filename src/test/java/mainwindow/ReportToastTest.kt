package mainwindow

import androidx.appcompat.app.AlertDialog
import android.os.Looper
import app.alarm.MainFragment
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * A weather reported from the main screen's dialog is thanked for with the toast on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.ReportToast"])
class ReportToastTest {
    @Test
    fun reportShowsTheToast() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        fragment.openReportWeatherDialog()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val screen = fragment.win.scene.screen
        assertSame(screen, screen.reportToast.parent)
        assertTrue(screen.reportToast.isRunning())
    }
}
