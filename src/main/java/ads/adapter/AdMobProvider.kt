/*
 * Implements AdProvider under the id admob as a factory for banners, interstitial and rewarded
 * sources, native loaders, view holders and request builders. In debug builds, constructing it
 * registers test device ids in the Google Mobile Ads request configuration. Banner sizes come
 * either from fixed standard and smart sizes or from an anchored adaptive size computed for a
 * given width. Each of these sizes is wrapped so that its dimensions are in pixels. Native view
 * holders inflate one of two layouts and use the wide one on large screens in landscape.
 */
package ads.adapter

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import c8.AppInfo
import app.util.Analytics
import app.util.AppContext
import app.util.ContextHolder
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import ads3.AdBuilder
import ads3.AdLoaderBuilder
import ads3.AdSource
import ads3.Ad
import ads3.BannerSize
import ads3.RewardedAdLoader2
import ads.core.AdProvider
import ads.core.BannerAdBase
import ads.core.AppOpenAdSource
import ads.core.NativeAdViewHolder
import consent.AndroidConsentController
import yo.app.R

class AdMobProvider : AdProvider {
    companion object {
        /**
         * Shared by every provider instance and built once, when the companion object is
         * initialized.
         */
        private val BANNER_SIZE = AdMobAdSize(AdSize.BANNER)
        private val SMART_BANNER_SIZE = AdMobAdSize(AdSize.SMART_BANNER)
    }

    init {
        // Starts from the current configuration and replaces only its test device list, so its
        // other settings are kept.
        if (Analytics.debug) {
            val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(
                    listOf(
                        "C94F3A603F02A05531A0CA6128C30403",
                        "50F7483D989440B89466AA0614E4550D",
                        "4F4E4492F8191310F6FB57D6D09014B4",
                        "8400A1AA1F14205A92F3E4E4726ECAE6"
                    )
                )
                .build()
            MobileAds.setRequestConfiguration(requestConfiguration)
        }
    }

    override fun getId(): String = "admob"

    /**
     * The default size is the smart banner, while getBannerSize() with no arguments returns the
     * fixed standard banner.
     */
    override fun getDefaultBannerSize(): BannerSize = SMART_BANNER_SIZE

    override fun createBanner(context: Context): BannerAdBase = AdMobBannerView(context)

    fun createConsentController(context: Context): Ad = AndroidConsentController(context)

    override fun getAdSource(id: String): AdSource = InterstitialAdProvider(id)

    override fun getBannerSize(): BannerSize = BANNER_SIZE

    override fun getRewardedAdLoader(id: String): RewardedAdLoader2 = AdMobRewardedAd(id)

    fun createAppOpenAd(context: Context): AppOpenAdSource = AppOpenAdController(context)

    override fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder {
        val layout = R.layout.admob_native
        // Orientation is read from the application context at call time, so a holder created in
        // portrait keeps the narrow layout after a rotation.
        val configuration = AppContext.context.resources.configuration
        val orientation = configuration.orientation
        // For example, a large screen in landscape gets admob_native_1280x100; the same screen in
        // portrait, or any smaller screen, gets admob_native.
        val resID = if (AppInfo.isLargeScreen() && orientation == Configuration.ORIENTATION_LANDSCAPE) R.layout.admob_native_1280x100 else layout
        // Inflated without a parent; the root of either layout must be a NativeAdView or the cast
        // throws ClassCastException.
        val nativeView = layoutInflater.inflate(resID, null) as NativeAdView
        return GoogleNativeAdWrapper(nativeView)
    }

    override fun createAdLoaderBuilder(context: ContextHolder, unitId: String): AdLoaderBuilder {
        return AdMobNativeLoaderBuilder(context.getContext(), unitId)
    }

    override fun getBannerSize(mpContext: ContextHolder, width: Int): BannerSize {
        // The width is passed to the SDK in dp, and the height it returns depends on the current
        // orientation; AdMobAdSize then converts both to pixels.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mpContext.getContext(), width)
        return AdMobAdSize(adSize)
    }

    fun createVastNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder {
        val layout = R.layout.admob_vast_native
        val nativeView = layoutInflater.inflate(layout, null) as NativeAdView
        return GoogleNativeAdWrapper(nativeView)
    }

    override fun getAdBuilder(): AdBuilder {
        return AdMobRequestBuilder()
    }

    override fun enable() {
    }
}
