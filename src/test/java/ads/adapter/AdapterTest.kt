/*
 * Checks the ad adapter classes under Robolectric: RewardedAdProvider's load, show and reward
 * flow, AdMobBannerLoader's native load and binding, and how InterstitialAdProvider and
 * AdMobBannerView.DelegatingAdListener turn Google Mobile Ads load errors into listener calls.
 * Every listener appends a tagged string to events, so each test compares the whole ordered
 * sequence. Loads complete only when idle runs the main looper.
 */
package ads.adapter

import ads3.AdCallback
import ads3.AdEventListener
import ads3.AdHolder
import ads3.NativeAd2
import ads3.NativeAdListener
import ads3.RewardResult
import ads3.RewardedAdListener
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import app.util.AppContext
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.my.target.AdLoader
import com.my.target.common.models.IAdLoadingError
import com.my.target.nativeads.NativeAd
import errors.AdErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    /**
     * Shared by every listener in a test; JUnit makes a new instance for each test, so it always
     * starts empty.
     */
    private val events = mutableListOf<String>()
    /**
     * A request holder wrapping a plain object; the adapters receive it, but the tests never
     * inspect it.
     */
    private val request = AdHolder { Any() }

    /**
     * A failure is recorded with its code and message, for example "failed:3:No fill".
     */
    private val adListener = object : AdEventListener() {
        override fun onAdLoaded() { events.add("loaded") }
        override fun onAdOpened() { events.add("opened") }
        override fun onAdImpression() { events.add("impression") }
        override fun onAdClicked() { events.add("clicked") }
        override fun onAdClosed() { events.add("closed") }
        override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) { events.add("failed:$errorCode:$internalMessage") }
    }

    /**
     * A rewarded failure carries only a code, for example "failed:3".
     */
    private val rewardedListener = object : RewardedAdListener() {
        override fun onRewardedAdLoaded() { events.add("loaded") }
        override fun onRewardedAdFailedToLoad(error: Int) { events.add("failed:$error") }
    }

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
    }

    /**
     * Runs the tasks posted to the main looper, which is where loads complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun rewardedAdLoadsShowsRewardsAndCloses() {
        val provider = RewardedAdProvider(45101)
        provider.load(request, rewardedListener)
        idle()
        assertEquals(listOf("loaded"), events)
        // Ready only after the load callback has run.
        assertTrue(provider.isReady())

        var reward: RewardResult? = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The whole show runs inside this call: shown, reward and closed are all in events when it
        // returns.
        provider.show(activity, object : AdCallback() {
            override fun onAdLoaded() { events.add("shown") }
            override fun onAdReward(result: RewardResult) { reward = result; events.add("reward") }
            override fun onAdClosed() { events.add("closed") }
            override fun onAdFailed(error: Int) { events.add("showFailed:$error") }
        })
        assertEquals(listOf("loaded", "shown", "reward", "closed"), events)
        // The reward reaches the callback wrapped in a RewardWrapper.
        assertTrue(reward is RewardWrapper)
        // A shown ad is spent: another show needs another load.
        assertFalse(provider.isReady())
    }

    @Test
    fun rewardedLoadFailureReportsTheCode() {
        // The next load fails with code 3, which the rewarded listener receives unchanged.
        AdLoader.failNextLoad(AdErrorInfo(3, "No ad"))
        val provider = RewardedAdProvider(45101)
        provider.load(request, rewardedListener)
        idle()
        assertEquals(listOf("failed:3"), events)
        assertFalse(provider.isReady())
    }

    @Test
    fun nativeAdLoadsBindsAndReportsShowAndClick() {
        val context = RuntimeEnvironment.getApplication()
        var item: NativeAd2? = null
        // The builder takes the native listener and, through setRequest, the event listener.
        // setListener with the request then starts the load.
        val loader = AdMobBannerLoader(context, 6590)
            .setNativeAdLoadedListener(NativeAdListener { item = it })
            .setRequest(adListener)
            .build()
        loader.setListener(request)
        // Loading is true straight after the start and false once the looper has delivered the ad.
        assertTrue(loader.isLoading())
        idle()
        assertFalse(loader.isLoading())
        assertEquals(listOf("loaded"), events)
        // The delivered item is a MyTargetNativeAdWrapper, whose call-to-action reads "Open".
        val ad = item as MyTargetNativeAdWrapper
        assertEquals("Open", ad.getCallToAction())

        val view = FrameLayout(context)
        // Binding the ad to a view and clicking that view adds opened, impression and clicked, in
        // that order, after loaded.
        AdMobNativeBinder(view).setNativeAd(ad)
        view.performClick()
        assertEquals(listOf("loaded", "opened", "impression", "clicked"), events)
    }

    @Test
    fun nativeLoadFailureClearsLoadingAndPassesTheMessage() {
        // The next NativeAd load fails with code 1 and the message "no ad".
        NativeAd.failNextLoad(object : IAdLoadingError {
            override fun getCode() = 1
            override fun getMessage() = "no ad"
        })
        val loader = AdMobBannerLoader(RuntimeEnvironment.getApplication(), 6590)
            .setNativeAdLoadedListener(NativeAdListener { events.add("native") })
            .setRequest(adListener)
            .build()
        loader.setListener(request)
        idle()
        assertFalse(loader.isLoading())
        // The listener gets code 0 with the error's message, and the native listener never runs.
        assertEquals(listOf("failed:0:no ad"), events)
    }

    @Test
    fun admobLoadErrorsGetReadableReasons() {
        val interstitial = InterstitialAdProvider("unit")
        interstitial.listener = adListener
        // A no-fill error reaches the listener as code 3 with "No fill", a network error as code 2
        // with "Network Error", and the unknown code 99 passes through with an empty reason.
        interstitial.handleLoadError(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "", ""))
        AdMobBannerView.DelegatingAdListener(adListener)
            .onAdFailedToLoad(LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "", ""))
        AdMobBannerView.DelegatingAdListener(adListener).onAdFailedToLoad(LoadAdError(99, "", ""))
        assertEquals(listOf("failed:3:No fill", "failed:2:Network Error", "failed:99:"), events)
        // After a load error, the interstitial is neither available nor still loading.
        assertFalse(interstitial.isAvailable())
        assertFalse(interstitial.isLoading())
    }
}
