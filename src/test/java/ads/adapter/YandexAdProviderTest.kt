/*
 * Runs the Yandex provider under Robolectric with the app's main thread bound to the Android main
 * looper, so anything the provider or an owner posts runs only when the test idles that looper.
 * setUp fixes a home with coordinates, sets remote-config defaults for the Yandex unit ids and
 * puts the same provider into every advertising slot, so every lookup resolves to it. Each test
 * then drives an owner or the provider directly and pumps the looper through waitFor until the
 * state it expects appears.
 */
package ads.adapter

import ads.RewardedVideoAdOwner
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import app.util.AppContext
import app.util.ContextHolder
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.YoAdvertising
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The Yandex ad provider on the Yandex Mobile Ads stand-in, as the app's only ad network: a
 * rewarded video loads, rewards and closes; a failed load leaves nothing to show; its banner and
 * native layout take only Yandex requests and views.
 */
@RunWith(RobolectricTestRunner::class)
class YandexAdProviderTest {
    private lateinit var activity: Activity
    /**
     * JUnit builds a new test instance per test, so each test installs and uses a fresh provider.
     */
    private val provider = YandexAdProvider()

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        // The test thread is registered as main and its controller posts to the main looper, so
        // work the model sends to the main thread lands on the looper that waitFor drains.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        YoModel.locationManager.fixedHomeId = "2643743"
        // resolveHomeId must give an id once fixedHomeId is set; checkNotNull stops setup here if
        // it does not.
        val homeId = checkNotNull(YoModel.locationManager.resolveHomeId())
        // The home gets an info entry with coordinates so code that reads the home location finds
        // one.
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$homeId","latitude":"51.51","longitude":"-0.13"}}""")))
        YoModel.remoteConfig.setDefaults(mapOf("yandex_rewarded_video_id" to "R-M-1-7", "yandex_banner_id" to "R-M-1-1"))
        // All four slots point at the one provider, so the AdMob-named unit ids used in the tests
        // still reach Yandex.
        YoAdvertisingAccess.setAdvertising(provider)
        YoAdvertisingAccess.INSTANCE.primaryAdvertising = provider
        YoModel.ad.myTargetAdvertising = provider
        YoModel.ad.yandexAdvertising = provider
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Idles the main looper until condition holds, at most 200 times, then asserts it once more: a
     * load done after three passes returns after three idles, one that never finishes fails after
     * the 200th.
     */
    private fun waitFor(condition: () -> Boolean) {
        var n = 0
        while (!condition() && n++ < 200) {
            ShadowLooper.idleMainLooper()
        }
        assertTrue("condition not met", condition())
    }

    @Test
    fun rewardedVideoLoadsRewardsAndCloses() {
        // The unit id is an AdMob constant, but with the provider as primary advertising the load
        // goes through Yandex.
        val owner = RewardedVideoAdOwner(YoAdvertising.ADMOB_LANDSCAPE_REWARDED_VIDEO_ID)
        owner.load()
        waitFor { owner.isLoaded }
        val events = ArrayList<String>()
        // Listeners go on after loading and before showing, so events records only the show's
        // callbacks in their order.
        owner.onRewarded.add { events.add("rewarded") }
        owner.onAdClosed.add { events.add("closed") }

        owner.showAd(activity)
        // Both callbacks must arrive, and the list order below requires the reward before the
        // close.
        waitFor { events.size == 2 }
        assertTrue(owner.isRewarded)
        assertEquals(listOf("rewarded", "closed"), events)
        // closing dropped the shown ad and loads the next one
        waitFor { owner.isLoaded }
        // dispose releases the ad that was loaded after the close.
        owner.dispose()
    }

    @Test
    fun failedRewardedLoadLeavesNothingToShow() {
        // Only the next loader request fails; the owner must raise onAdLoadError once and keep the
        // code 3 as lastLoadError.
        RewardedAdLoader.failNextLoad(AdRequestError(3, "No fill"))
        val owner = RewardedVideoAdOwner(YoAdvertising.ADMOB_LANDSCAPE_REWARDED_VIDEO_ID)
        var errors = 0
        owner.onAdLoadError.add { errors++ }
        owner.load()
        waitFor { errors == 1 }
        assertFalse(owner.isLoaded)
        assertEquals(3, owner.lastLoadError)
        owner.dispose()
    }

    @Test
    fun bannerAndNativeLayoutTakeOnlyYandexRequestsAndViews() {
        val banner = provider.createBanner(activity)
        banner.setBannerSize(provider.getBannerSize(ContextHolder(activity), 320))
        // The unit id comes from resolveUnitId, with the banner's default id first and the AdMob
        // banner id second.
        banner.setAdUnitId(YoModel.ad.resolveUnitId(banner.defaultUnitId, YoAdvertising.ADMOB_BANNER_ID))
        banner.load(provider.getAdBuilder().build())
        // The test passes only if load throws ClassCastException for an AdMob request; if load
        // returns, the AssertionError thrown here is not caught and fails the test.
        try {
            banner.load(AdMobRequestBuilder().build())
            throw AssertionError("an AdMob request was taken")
        } catch (e: ClassCastException) {
        }
        banner.destroy()

        // The native holder the provider inflates must expose both the headline and the reviews
        // view.
        val holder = provider.createNativeAdViewHolder(LayoutInflater.from(activity))
        assertNotNull(holder.headlineView)
        assertNotNull(holder.reviewsView)
    }
}
