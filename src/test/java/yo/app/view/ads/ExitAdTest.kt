/*
 * Starts the main screen for a free user and presses back. It checks that the exit dialog shows
 * while the activity keeps running, then waits until the native ad has been placed in the dialog's
 * placeholder frame.
 */
package yo.app.view.ads

import android.os.Looper
import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAdView
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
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
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()
        // Everything below depends on the free license; for a paid user back closes the app, as
        // PaidUserAdsTest checks.
        assertTrue(YoModel.licenseManager.isFree)

        activity.onBackPressed()
        // The dialog opens through posted work, so the looper runs before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        // the native ad loads into the dialog
        val placeholder = dialog.findViewById<ViewGroup>(R.id.frame_placeholder)
        // The ad arrives asynchronously. The wait ends as soon as the frame has any child, and
        // that child must be the ad view.
        HostTestSupport.idleUntil { placeholder.childCount > 0 }
        assertTrue(placeholder.getChildAt(0) is NativeAdView)
    }
}
