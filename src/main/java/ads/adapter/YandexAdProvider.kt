/*
 * Supplies Yandex Mobile Ads parts under the "yandex" id: banners, native ad loaders and view
 * holders, request builders, sticky banner sizes and rewarded loaders. AdMob unit ids passed in
 * are mapped to Yandex ones with YoModel.ad.resolveUnitId("yandex", ...). enable starts the SDK at
 * most once, and only while the app is not paused.
 */
package ads.adapter

import android.content.Context
import android.view.LayoutInflater
import app.util.AppContext
import app.util.AppState
import app.util.ContextHolder
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.nativeads.NativeAdView
import ads3.Ad
import ads3.AdBuilder
import ads3.AdLoaderBuilder
import ads3.AdSource
import ads3.BannerSize
import ads3.RewardedAdLoader2
import ads.core.AdProvider
import ads.core.AppOpenAdSource
import ads.core.BannerAdBase
import ads.core.NativeAdViewHolder
import yo.lib.mp.model.YoModel
import ui.Layouts

class YandexAdProvider : AdProvider {
    override fun getId(): String = "yandex"

    /**
     * Set before the SDK reports completion, so repeated enable calls do not start a second
     * initialization while one is pending.
     */
    private var initialized = false

    fun createAd(context: Context): Ad? = null

    override fun getAdSource(id: String): AdSource {
        TODO("no")
    }

    fun createAppOpenSource(context: Context): AppOpenAdSource {
        TODO("no")
    }

    /**
     * Each call returns a new YandexBannerAdapter.
     */
    override fun createBanner(context: Context): BannerAdBase = YandexBannerAdapter(context)

    fun createNativeAdViewHolderUnsupported(layoutInflater: LayoutInflater): NativeAdViewHolder {
        TODO("no")
    }

    override fun createAdLoaderBuilder(context: ContextHolder, admobUnitId: String): AdLoaderBuilder {
        // The result of resolveUnitId for the AdMob id is used as the Yandex unit id.
        val unitId = YoModel.ad.resolveUnitId("yandex", admobUnitId)
        return YandexNativeAdLoader(context.getContext(), unitId)
    }

    override fun getAdBuilder(): AdBuilder = YandexAdRequestBuilder()

    override fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder {
        // Inflated with no parent; the layout's root must be a NativeAdView, or the cast throws
        // ClassCastException.
        val adView = layoutInflater.inflate(Layouts.nativeAdView, null) as NativeAdView
        return YandexNativeViewHolder(adView)
    }

    override fun getBannerSize(mpContext: ContextHolder, maxWidth: Int): BannerSize {
        // The Yandex SDK sizes a sticky banner from the context and maxWidth, and the wrapper
        // converts that size to dp.
        val yandexSize = BannerAdSize.stickySize(mpContext.getContext(), maxWidth)
        return YandexBannerSize(yandexSize)
    }

    override fun getRewardedAdLoader(admobUnitId: String): RewardedAdLoader2 {
        val yandexUnitId = YoModel.ad.resolveUnitId("yandex", admobUnitId)
        return YandexRewardedAd(yandexUnitId)
    }

    /**
     * No default or fallback banner sizes; callers use getBannerSize(mpContext, maxWidth).
     */
    override fun getBannerSize(): BannerSize? = null

    /**
     * No default size either, so callers must handle null.
     */
    override fun getDefaultBannerSize(): BannerSize? = null

    override fun enable() {
        if (initialized) return
        // Set only when the SDK is initialized, so a call made while paused leaves it to a later
        // call.
        if (!AppState.isPaused) {
            initialized = true
            MobileAds.initialize(AppContext.context) {
                onInitialized()
            }
        }
    }

    private fun onInitialized() {
    }

    companion object
}
