package app.ui.landscape

import ads.InterstitialAdOwner
import ads.RewardedVideoAdOwner
import ads.core.InterstitialAdSource
import ads.core.NativeAdViewHolder
import ads.core.AdProvider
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
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.util.AppContext
import app.util.ContextHolder
import billing.Purchase
import geo.GeoLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import yo.app.R
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoResult
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * A free user unlocks a pro landscape on its card by watching the rewarded video (myTarget
 * stand-in); a paid user is shown no ad, and an ad that was not watched unlocks nothing.
 */
@RunWith(RobolectricTestRunner::class)
class LandscapeCardRewardTest {
    private lateinit var billing: BillingModel
    private val info = LandscapeInfo(LANDSCAPE_ID)

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        YoModel.locationManager.fixedHomeId = "2643743"
        val homeId = checkNotNull(YoModel.locationManager.resolveHomeId())
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$homeId","latitude":"51.51","longitude":"-0.13"}}""")))
        val network = MyTargetProvider(AppContext.context)
        YoAdvertisingAccess.setAdvertising(network)
        YoAdvertisingAccess.INSTANCE.primaryAdvertising = network
        YoModel.ad.myTargetAdvertising = network
        YoModel.ad.yandexAdvertising = network
        YoModel.ad.rewardedVideoOwner = RewardedVideoAdOwner("rewarded")
        YoModel.ad.interstitialOwner = InterstitialAdOwner("interstitial")
        billing = BillingModel()
        YoModel.licenseManager.billingModel = billing
        LandscapeInfoCollection.put(info)
    }

    private fun waitFor(condition: () -> Boolean) {
        var n = 0
        while (!condition() && n++ < 200) {
            ShadowLooper.idleMainLooper()
        }
        assertTrue("condition not met", condition())
    }

    private fun openCard(): LandscapeCardFragment {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val fragment = LandscapeCardFragment()
        fragment.arguments = bundleOf(
            LandscapeCardFragment.EXTRA_LANDSCAPE_ID to LANDSCAPE_ID,
            LandscapeCardFragment.EXTRA_TITLE to "Ocean",
            LandscapeCardFragment.EXTRA_PRO to true)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun freeUserWatchesTheVideoAndUnlocksTheLandscape() {
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
        waitFor { YoModel.ad.rewardedVideoOwner.isLoaded }
        val fragment = openCard()
        val unlock = fragment.requireView().findViewById<View>(R.id.unlock_button)
        assertEquals(View.VISIBLE, unlock.visibility)

        unlock.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(RewardedVideoResult.REWARDED_WATCHED, fragment.viewModel.adFinishState?.id)
        assertTrue(info.isRewardedTrial())
        assertEquals(1, info.getTrialDaysCounter())
        assertNull(fragment.ad)
        assertEquals(View.GONE, unlock.visibility)
    }

    @Test
    fun paidUserGetsNoAdAndUnwatchedAdsUnlockNothing() {
        // the view model of the ad ends at once, without an ad, for a paid user
        billing.updatePurchases(listOf(Purchase("{\"orderId\":\"o-1\",\"productId\":\"unlimited_yearly\",\"purchaseState\":0}", "sig")))
        val vm = RewardedVideoWithFallbackViewModel()
        var result: RewardedVideoResult? = null
        vm.onFinish.add { result = (it as RewardedVideoWithFallbackViewModel.FinishEvent).result }
        vm.show()
        assertEquals(RewardedVideoResult.SKIPPED, result?.id)
        assertFalse(YoModel.ad.rewardedVideoOwner.isLoading)
        val fragment = openCard()
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.unlock_button).visibility)
        fragment.showAd(0)
        assertNull(fragment.ad)

        // a skipped, cancelled or timed out ad gives no trial
        val model = LandscapeCardViewModel(LandscapeViewItem(LANDSCAPE_ID).apply { isPro = true })
        for (id in listOf(RewardedVideoResult.REWARDED_SKIPPED, RewardedVideoResult.CANCELLED, RewardedVideoResult.TIMER_ELAPSED)) {
            model.setAdFinishState(RewardedVideoResult(id))
            assertFalse(info.isRewardedTrial())
        }
    }

    /** The app's ad network on the myTarget SDK stand-in; its full-screen ads are myTarget rewarded ads. */
    private class MyTargetProvider(private val context: Context) : AdProvider {
        override fun createAdLoaderBuilder(contextHolder: ContextHolder, adId: String): AdLoaderBuilder =
            throw UnsupportedOperationException("no native ads here")
        override fun enable() {}
        override fun createBanner(context: Context): ads.core.BannerAdBase = throw UnsupportedOperationException("no banners here")
        override fun getAdSource(adId: String): AdSource = MyTargetInterstitial(context)
        override fun getAdBuilder(): AdBuilder = object : AdBuilder {
            override fun build(): AdHolder = AdHolder { Any() }
            override fun reset() {}
            override fun setListener(listener: GeoLocation) {}
        }
        override fun getBannerSize(): BannerSize? = null
        override fun getBannerSize(contextHolder: ContextHolder, dpWidth: Int): BannerSize? = null
        override fun getDefaultBannerSize(): BannerSize? = null
        override fun getId(): String = "myTarget"
        override fun getRewardedAdLoader(adId: String): RewardedAdLoader2 = MyTargetRewarded(context)
        override fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder =
            throw UnsupportedOperationException("no native ads here")
    }

    private class MyTargetRewarded(context: Context) : RewardedAdSource {
        private var ready = false
        private var callback: AdCallback? = null
        private val ad = RewardedAd2(SLOT_ID, context)

        override fun isReady(): Boolean = ready

        override fun load(adHolder: AdHolder, rewardedAdListener: RewardedAdListener) {
            ad.setListener(object : RewardedAd2.Listener {
                override fun onLoaded(info: AdInfo, rewardedAd: RewardedAd2) {
                    ready = true
                    rewardedAdListener.onRewardedAdLoaded()
                }
                override fun onFailed(error: errors.AdErrorInfo, rewardedAd: RewardedAd2) {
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

        override fun show(activity: Activity, callback: AdCallback) {
            this.callback = callback
            ad.show()
        }
    }

    private class MyTargetInterstitial(private val context: Context) : InterstitialAdSource {
        override var listener: AdEventListener? = null
        override var ready = false
        private var loading = false
        private var ad: RewardedAd2? = null

        override fun isLoading(): Boolean = loading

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
                override fun onFailed(error: errors.AdErrorInfo, rewardedAd: RewardedAd2) {
                    loading = false
                    listener?.onAdFailedToLoad(error.code, error.message)
                }
                override fun onClicked(rewardedAd: RewardedAd2) {}
                override fun onReward(rewardedAd: RewardedAd2) {}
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
            checkNotNull(ad).show()
        }
    }

    companion object {
        private const val SLOT_ID = 45101
        private const val LANDSCAPE_ID = "com.test.pro"
    }
}
