/*
 * Runs RewardedVideoAdOwner and InterstitialAdOwner under Robolectric against a provider defined
 * here, whose rewarded and interstitial sources both wrap RewardedAd2. setUp binds the main thread
 * to Robolectric's main looper, gives the model a resolvable home location with coordinates, and
 * installs the one provider in every place the ad model reads a network. Loads finish only as the
 * main looper runs, so the tests drive it through waitFor. Showing dispatches the ad's shown,
 * reward and dismissed callbacks before the show call returns, and the owners turn these into
 * their own events.
 */
package ads

import ads.core.AdError2
import ads.core.AdProvider
import ads.core.InterstitialAdSource
import ads.core.NativeAdViewHolder
import ads.core.RewardedAdSource
import ads2.AdInfo
import ads2.RewardedAd2
import ads3.AdBuilder
import ads3.AdCallback
import ads3.AdEventListener
import ads3.AdHolder
import ads3.AdLoaderBuilder
import ads3.AdSource
import ads3.BannerSize
import ads3.RewardResult
import ads3.RewardedAdListener
import ads3.RewardedAdLoader2
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import app.util.AppContext
import app.util.ContextHolder
import com.my.target.AdLoader
import errors.AdErrorInfo
import geo.GeoLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The app's full-screen ad owners shown through the myTarget stand-in: a rewarded video rewards
 * and closes, an interstitial closes, and each preloads the next ad.
 */
@RunWith(RobolectricTestRunner::class)
class AdOwnersTest {
    /**
     * A started Robolectric activity, which the owners' show calls take.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        // Main-thread work is posted to the main looper's handler, with the test thread registered
        // as its thread, so it runs only when the test idles the looper.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        // Fixes the home id so that resolveHomeId returns it, then stores parsed info with a
        // latitude and longitude under that id before any owner is built.
        YoModel.locationManager.fixedHomeId = "2643743"
        val homeId = checkNotNull(YoModel.locationManager.resolveHomeId())
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$homeId","latitude":"51.51","longitude":"-0.13"}}""")))
        // One instance goes into all four places the ad model reads, so whichever network an owner
        // picks, it gets this provider.
        val network = MyTargetProvider(AppContext.context)
        YoAdvertisingAccess.setAdvertising(network)
        YoAdvertisingAccess.INSTANCE.primaryAdvertising = network
        YoModel.ad.myTargetAdvertising = network
        YoModel.ad.yandexAdvertising = network
        // Built and set up only after the model and advertising are wired.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Idles the main looper until the condition holds, for at most 200 rounds, then asserts it. A
     * load that never completes fails the test instead of hanging it.
     */
    private fun waitFor(condition: () -> Boolean) {
        var n = 0
        while (!condition() && n++ < 200) {
            ShadowLooper.idleMainLooper()
        }
        assertTrue("condition not met", condition())
    }

    @Test
    fun rewardedVideoRewardsClosesAndLoadsTheNext() {
        // The provider ignores ad ids, so any string gets a new source.
        val owner = RewardedVideoAdOwner("rewarded")
        owner.load()
        waitFor { owner.isLoaded }
        val events = ArrayList<String>()
        owner.onRewarded.add { events.add("rewarded") }
        owner.onAdClosed.add { events.add("closed") }

        // The show completes inside this call: shown, reward and dismissed all reach the owner
        // before it returns, so the assertions below need no idling.
        owner.showAd(activity)
        assertTrue(owner.isRewarded)
        assertEquals(listOf("rewarded", "closed"), events)
        // closing dropped the shown ad and asked for the next one
        assertTrue(owner.isLoading)
        waitFor { owner.isLoaded }
        owner.dispose()
    }

    @Test
    fun rewardedLoadErrorLeavesNothingToShow() {
        // The next RewardedAd2 load fails with NO_AD, which reaches the owner through the
        // listener's onFailed.
        AdLoader.failNextLoad(AdError2.NO_AD)
        val owner = RewardedVideoAdOwner("rewarded")
        var errors = 0
        owner.onAdLoadError.add { errors++ }
        owner.load()
        // The failure is also delivered on the looper, so the test waits for exactly one error
        // event.
        waitFor { errors == 1 }
        assertFalse(owner.isLoaded)
        // The owner keeps the failed load's code for later reads.
        assertEquals(AdError2.NO_AD.code, owner.lastLoadError)
        owner.dispose()
    }

    @Test
    fun interstitialClosesAndPreloadsTheNext() {
        val owner = InterstitialAdOwner("interstitial")
        owner.load()
        waitFor { owner.isLoaded }
        var closed = 0
        owner.onClosed.add { closed++ }

        // Closing is counted inside showInterstitial itself, through onDismissed and onAdClosed.
        owner.showInterstitial(activity)
        assertEquals(1, closed)
        assertTrue(owner.isLoading)
        waitFor { owner.isLoaded }
        owner.dispose()
    }

    /** The app's ad network on the myTarget SDK stand-in; its full-screen ads are myTarget rewarded ads. */
    private class MyTargetProvider(private val context: Context) : AdProvider {
        /**
         * Native loaders, banners and native view holders throw, so a test that reaches them fails
         * at once with the reason.
         */
        override fun createAdLoaderBuilder(contextHolder: ContextHolder, adId: String): AdLoaderBuilder =
            throw UnsupportedOperationException("no native ads here")
        override fun enable() {}
        override fun createBanner(context: Context): ads.core.BannerAdBase = throw UnsupportedOperationException("no banners here")
        /**
         * Every call returns a fresh, unloaded interstitial source, whatever the id.
         */
        override fun getAdSource(adId: String): AdSource = MyTargetInterstitial(context)
        override fun getAdBuilder(): AdBuilder = object : AdBuilder {
            // The request holder wraps a plain object, which the sources never read.
            override fun build(): AdHolder = AdHolder { Any() }
            override fun reset() {}
            override fun setLocation(location: GeoLocation) {}
        }
        override fun getBannerSize(): BannerSize? = null
        override fun getBannerSize(contextHolder: ContextHolder, dpWidth: Int): BannerSize? = null
        override fun getDefaultBannerSize(): BannerSize? = null
        override fun getId(): String = "myTarget"
        /**
         * Every call returns a new rewarded source with its own RewardedAd2.
         */
        override fun getRewardedAdLoader(adId: String): RewardedAdLoader2 = MyTargetRewarded(context)
        override fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder =
            throw UnsupportedOperationException("no native ads here")
    }

    /**
     * One RewardedAd2 is made with the source. Each load sets its listener again, so only the
     * latest load's listener receives events.
     */
    private class MyTargetRewarded(private val context: Context) : RewardedAdSource {
        /**
         * Goes true on a successful load and false on dismissal, so an ad already shown reads as
         * not ready until it is loaded again.
         */
        private var ready = false
        /**
         * Null until show, so callbacks before any show reach only the load listener.
         */
        private var callback: AdCallback? = null
        private val ad = RewardedAd2(SLOT_ID, context)

        override fun isReady(): Boolean = ready

        /**
         * The listener is set before load is called, so a result dispatched during load is not
         * missed.
         */
        override fun load(adHolder: AdHolder, rewardedAdListener: RewardedAdListener) {
            ad.setListener(object : RewardedAd2.Listener {
                override fun onLoaded(info: AdInfo, rewardedAd: RewardedAd2) {
                    ready = true
                    rewardedAdListener.onRewardedAdLoaded()
                }
                // A failed load leaves ready false and passes on only the error's code.
                override fun onFailed(error: AdErrorInfo, rewardedAd: RewardedAd2) {
                    rewardedAdListener.onRewardedAdFailedToLoad(error.code)
                }
                override fun onClicked(rewardedAd: RewardedAd2) {}
                override fun onReward(rewardedAd: RewardedAd2) {
                    callback?.onAdReward(object : RewardResult {})
                }
                override fun onShown(rewardedAd: RewardedAd2) {
                    callback?.onAdLoaded()
                }
                override fun onDismissed(rewardedAd: RewardedAd2) {
                    ready = false
                    callback?.onAdClosed()
                }
            })
            ad.load()
        }

        /**
         * The callback is stored before show, because the ad's callbacks, which read it, can fire
         * during show.
         */
        override fun show(activity: Activity, callback: AdCallback) {
            this.callback = callback
            ad.show()
        }
    }

    /**
     * Unlike the rewarded source, each load here makes a new RewardedAd2, so a reload never reuses
     * a dismissed ad.
     */
    private class MyTargetInterstitial(private val context: Context) : InterstitialAdSource {
        override var listener: AdEventListener? = null
        /**
         * Goes true on load and false on dismissal; a failed load leaves it unchanged.
         */
        override var ready = false
        private var loading = false
        private var ad: RewardedAd2? = null

        override fun isLoading(): Boolean = loading

        /**
         * loading is set before the ad is made, so isLoading is already true while the load runs.
         */
        override fun load(request: AdHolder) {
            loading = true
            val ad = RewardedAd2(SLOT_ID, context)
            this.ad = ad
            ad.setListener(object : RewardedAd2.Listener {
                override fun onLoaded(info: AdInfo, rewardedAd: RewardedAd2) {
                    loading = false
                    ready = true
                    listener?.onAdLoaded()
                }
                override fun onFailed(error: AdErrorInfo, rewardedAd: RewardedAd2) {
                    loading = false
                    listener?.onAdFailedToLoad(error.code, error.message)
                }
                override fun onClicked(rewardedAd: RewardedAd2) {}
                override fun onReward(rewardedAd: RewardedAd2) {}
                // The owner learns of the show only as an impression; rewards and clicks go
                // nowhere.
                override fun onShown(rewardedAd: RewardedAd2) {
                    listener?.onAdImpression()
                }
                override fun onDismissed(rewardedAd: RewardedAd2) {
                    ready = false
                    listener?.onAdClosed()
                }
            })
            ad.load()
        }

        override fun show(activity: Activity) {
            // Throws IllegalStateException if show is called before any load.
            checkNotNull(ad).show()
        }
    }

    companion object {
        /**
         * The one slot id passed to every RewardedAd2 in these tests.
         */
        private const val SLOT_ID = 45101
    }
}
