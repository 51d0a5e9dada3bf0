package yo.app.view.ads

import android.os.Looper
import android.view.ViewGroup
import app.alarm.MainFragment
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertFalse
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
import yo.lib.mp.model.YoModel

/**
 * A free user leaving the main screen gets the exit dialog with its native ad instead of the app
 * closing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.app.view.ads.ExitAdController"])
class ExitAdTest {
    @Test
    fun backOnTheMainScreenOpensTheExitAdForAFreeUser() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        assertTrue(YoModel.licenseManager.isFree)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        // the native ad loads into the dialog
        val placeholder = dialog.findViewById<ViewGroup>(R.id.frame_placeholder)
        HostTestSupport.idleUntil { placeholder.childCount > 0 }
        assertTrue(placeholder.getChildAt(0) is NativeAdView)
    }
}
