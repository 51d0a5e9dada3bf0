/*
 * Robolectric tests that ad loading follows the license: a free user preloads rewarded and
 * interstitial ads and gets a banner, while a purchase that unlocks the app, or a no-ads purchase,
 * stops them. setUp fixes a home location with known info, replaces every ad network in YoModel.ad
 * and YoAdvertisingAccess with RecordingAdManager instances, and gives the license manager a fresh
 * BillingModel that each test feeds purchases into. Only the counts on network, which is both the
 * advertising and the primary advertising, are checked; the other two recording managers are never
 * read.
 */
package yo.lib.mp.model.ad

import ads3.AdBuilder
import ads3.AdEventListener
import ads3.AdHolder
import ads3.AdLoaderBuilder
import ads3.AdManager
import ads3.AdSource
import ads3.BannerSize
import ads3.RewardedAdListener
import ads3.RewardedAdLoader2
import android.os.Handler
import android.os.Looper
import app.util.AppContext
import app.util.ContextHolder
import billing.Purchase
import geo.GeoLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * A free user gets ads; a user whose purchase unlocked the app, or who bought no ads, does not.
 */
@RunWith(RobolectricTestRunner::class)
class AdGatingTest {
    private val network = RecordingAdManager()
    private lateinit var billing: BillingModel

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        // Home comes from the fixed id; resolveHomeId has to return a non-null id, or checkNotNull
        // fails the setup.
        YoModel.locationManager.fixedHomeId = "2643743"
        val homeId = checkNotNull(YoModel.locationManager.resolveHomeId())
        // Info holding only the server id and coordinates is put into the collection, so lookups
        // of the home location find an entry.
        val home = checkNotNull(LocationInfo.parseJsonString("""{"server":{"id":"$homeId","latitude":"51.51","longitude":"-0.13"}}"""))
        LocationInfoCollection.put(home)
        YoAdvertisingAccess.setAdvertising(network)
        YoModel.ad.myTargetAdvertising = RecordingAdManager()
        YoModel.ad.yandexAdvertising = RecordingAdManager()
        YoAdvertisingAccess.INSTANCE.primaryAdvertising = network
        YoModel.ad.rewardedVideoOwner = object : RewardedVideoOwner("rewarded") {}
        YoModel.ad.interstitialOwner = InterstitialOwner("interstitial")
        billing = BillingModel()
        // Every test starts without purchases, so the license is free until updatePurchases runs.
        YoModel.licenseManager.billingModel = billing
    }

    @Test
    fun freeUserPreloadsRewardedAndInterstitialAds() {
        assertTrue(YoModel.licenseManager.isFree)
        // One call makes the rewarded owner load once through getRewardedAdLoader and the
        // interstitial owner request once through an ad source's setListener.
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
        assertEquals(1, network.rewardedLoads)
        assertEquals(1, network.interstitialRequests)
        // The recording loader only counts and never calls its listener, so the owner stays
        // loading.
        assertTrue(YoModel.ad.rewardedVideoOwner.isLoading)
    }

    @Test
    fun purchaseUnlocksTheAppAndStopsAdLoads() {
        // A purchase of unlimited_yearly makes the license no longer free.
        billing.updatePurchases(listOf(purchase("unlimited_yearly")))
        assertFalse(YoModel.licenseManager.isFree)
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
        // Both counts stay zero, so the owners request nothing for an unlocked license.
        assertEquals(0, network.rewardedLoads)
        assertEquals(0, network.interstitialRequests)
    }

    @Test
    fun bannerLoadsForFreeUserOnlyAndNotAfterNoAdsPurchase() {
        val free = TestBanner()
        free.start()
        // start loads the banner once for a free user; doLoadBanner counts the load and marks it
        // loading.
        assertEquals(1, free.loads)

        billing.updatePurchases(listOf(purchase(BillingModel.NO_ADS_SKU)))
        // buying no ads leaves the app free but removes the banner
        assertTrue(YoModel.licenseManager.isFree)
        assertTrue(YoModel.licenseManager.isNoAdsPurchased)
        val noAds = TestBanner()
        noAds.start()
        // A banner started after the no-ads purchase does not call doLoadBanner.
        assertEquals(0, noAds.loads)
        free.dispose()
        noAds.dispose()
    }

    /**
     * Builds purchase JSON whose order id is derived from the sku, with purchaseState 0; for
     * example, sku x gives orderId o-x and productId x.
     */
    private fun purchase(sku: String) =
        Purchase("{\"orderId\":\"o-$sku\",\"productId\":\"$sku\",\"purchaseState\":0}", "sig")

    /**
     * Every platform hook of BannerController is a no-op here, with a fixed window width of 360
     * and no banner view, so the load count is all that can be observed.
     */
    private inner class TestBanner : BannerController(ContextHolder(AppContext.context)) {
        var loads = 0
        override fun doLoadBanner() { loads++; isLoading = true }
        override fun doDeleteBanner() {}
        override fun doResume() {}
        override fun doPause() {}
        override fun doGetBanner(): rs.lib.mp.ad.AdBanner? = null
        override fun doUpdateBanner() {}
        override fun doUpdateStub(title: String, subtitle: String) {}
        override fun doStubVisibleChange(visible: Boolean) {}
        override fun doGetWindowWidth(): Int = 360
        override fun doUpdateBannerContainerHeight(height: Int) {}
    }

    /** An ad network of the test: it records the requests the app makes. */
    private class RecordingAdManager : AdManager {
        var rewardedLoads = 0
        var interstitialRequests = 0

        /**
         * Builder requests throw, so any test that reaches this path fails.
         */
        override fun createAdLoaderBuilder(contextHolder: ContextHolder, adId: String): AdLoaderBuilder =
            throw UnsupportedOperationException()
        override fun enable() {}
        /**
         * A new ad source is made on each call, and it counts the listener it receives as one
         * interstitial request; isAvailable is always false, so no ad ever shows.
         */
        override fun getAdSource(adId: String): AdSource = object : AdSource {
            var requested = false
            override fun isAvailable() = false
            override fun isLoading() = requested
            override fun setListener(listener: AdHolder) { requested = true; interstitialRequests++ }
            override fun setRequest(listener: AdEventListener?) {}
        }
        override fun getAdBuilder(): AdBuilder = object : AdBuilder {
            override fun build(): AdHolder = AdHolder { Any() }
            override fun reset() {}
            override fun setLocation(location: GeoLocation) {}
        }
        override fun getBannerSize(): BannerSize? = null
        override fun getBannerSize(contextHolder: ContextHolder, dpWidth: Int): BannerSize? = null
        override fun getDefaultBannerSize(): BannerSize? = null
        override fun getId(): String = "test"
        /**
         * The rewarded loader is never ready, and load only counts, leaving the listener uncalled.
         */
        override fun getRewardedAdLoader(adId: String): RewardedAdLoader2 = object : RewardedAdLoader2 {
            override fun isReady() = false
            override fun load(adHolder: AdHolder, rewardedAdListener: RewardedAdListener) { rewardedLoads++ }
        }
    }
}
