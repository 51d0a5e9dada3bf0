/*
 * Starts the main screen for a free user and records every activity the main activity starts,
 * until two have come. Both are expected to be the ads SDK's ad screen. The test then checks that
 * the banner container is shown, holds an AdView and has its stub gone.
 */
package yo.app.view.ads

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel

/**
 * A free user's start: the app open ad and, after the splash, the interstitial open the ad
 * screen over the main screen, and the main screen shows the banner in place of its stub.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.app.view.ads.AppOpenAdOwner"])
class FreeUserAdsTest {
    @Test
    fun aFreeUsersStartShowsTheAppOpenAdTheInterstitialAndTheBanner() {
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()
        assertTrue(YoModel.licenseManager.isFree)

        val adScreens = mutableListOf<String>()
        HostTestSupport.idleUntil {
            // Each nextStartedActivity call removes one intent from the shadow's queue, and the
            // sequence ends at the first null, so every poll drains all the starts so far.
            // idleUntil evaluates the lambda once more after it succeeds, so a third start by that
            // time would also be added and fail the list comparison.
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { adScreens.add(it.component!!.className) }
            adScreens.size >= 2
        }
        // Both entries are the same class: the app open ad and the interstitial each open it once.
        assertEquals(listOf(AD_SCREEN, AD_SCREEN), adScreens)

        val container = activity.findViewById<ViewGroup>(R.id.ads_container)
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue((0 until container.childCount).any { container.getChildAt(it) is AdView })
        // The stub gives way to the banner, so it must be GONE while the container is visible.
        assertEquals(View.GONE, container.findViewById<View>(R.id.ads_stub).visibility)
    }

    companion object {
        private const val AD_SCREEN = "com.google.android.gms.ads.AdActivity"
    }
}
