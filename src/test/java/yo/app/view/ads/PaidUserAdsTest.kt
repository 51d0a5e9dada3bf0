/*
 * Makes the user paid by giving the billing model a purchase before the main activity is built. It
 * then lets the app run well past its ad timings and checks that every ad path stays silent: no
 * activity is started, the banner container is gone, the rewarded video finishes as skipped, and
 * back finishes the activity.
 */
package yo.app.view.ads

import android.os.Looper
import android.view.View
import app.alarm.MainFragment
import billing.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel

/**
 * A paid user gets no ad: no app open ad or interstitial, no banner, no exit dialog, and the
 * rewarded video ends at once without an ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.app.view.ads.AndroidBannerController"])
class PaidUserAdsTest {
    @Test
    fun aPaidUserGetsNoAd() {
        HostTestSupport.loadHost()
        // A purchase whose JSON names the unlimited product with purchase state 0 makes the
        // license not free. It comes after loadHost and before the activity is built, so the
        // activity starts already paid.
        YoModel.billingModel.updatePurchases(listOf(Purchase("{\"orderId\":\"o-1\",\"productId\":\"unlimited_yearly\",\"purchaseState\":0}", "sig")))
        assertFalse(YoModel.licenseManager.isFree)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        // Ten 500 ms steps move the looper forward five seconds, so an ad posted with a delay
        // would have started before the asserts.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)) }

        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ads_container).visibility)
        var result: RewardedVideoResult? = null
        val vm = RewardedVideoWithFallbackViewModel()
        // The finish event carries the result; the listener stores it for the check below.
        vm.onFinish.add { result = (it as RewardedVideoWithFallbackViewModel.FinishEvent).result }
        // The result is read right after show, so for a paid user the finish event fires inside
        // show itself.
        vm.show()
        assertEquals(RewardedVideoResult.SKIPPED, result?.id)
        // No rewarded ad was requested either.
        assertFalse(YoModel.ad.rewardedVideoOwner.isLoading)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // the app closes instead of opening the exit dialog
        assertTrue(activity.isFinishing)
    }
}
