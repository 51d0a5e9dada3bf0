package ads.adapter

import android.content.Context
import android.view.LayoutInflater
import app.util.AppContext
import util.AppState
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
import ads.AdProvider
import ads.AppOpenAdSource
import ads.BannerAdBase
import ads.NativeAdViewHolder
import yo.lib.mp.model.YoModel
import ui.Layouts

class YandexAdProvider : AdProvider {
    override val id: String
        get() = "yandex"

    private var initialized = false

    /**
     * Yandex provides no generic Ad here.
     */
    override fun createAd(context: Context): Ad? = null

    override fun createAdSource(id: String): AdSource {
        TODO("no")
    }

    override fun createAppOpenSource(context: Context): AppOpenAdSource {
        TODO("no")
    }

    override fun createBanner(context: Context): BannerAdBase = YandexBannerView(context)

    override fun createNativeAdViewHolderUnsupported(layoutInflater: LayoutInflater): NativeAdViewHolder {
        TODO("no")
    }

    override fun createNativeLoaderBuilder(context: ContextHolder, admobUnitId: String): AdLoaderBuilder {
        // Maps the AdMob unit ID to its Yandex counterpart.
        val unitId = YoModel.ad.resolveUnitId("yandex", admobUnitId)
        return YandexNativeLoaderBuilder(context.context, unitId)
    }

    override fun createRequestBuilder(): AdBuilder = YandexAdRequestBuilder()

    override fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder {
        // The inflated layout's root must be a Yandex NativeAdView, or the cast throws.
        val adView = layoutInflater.inflate(Layouts.nativeAdView, null) as NativeAdView
        return YandexNativeAdViewHolder(adView)
    }

    override fun createStickyBannerSize(mpContext: ContextHolder, maxWidth: Int): BannerSize {
        // The sticky size depends on maxWidth and on the given context.
        val yandexSize = BannerAdSize.stickySize(mpContext.context, maxWidth)
        return YandexBannerSize(yandexSize)
    }

    override fun createRewardedLoader(admobUnitId: String): RewardedAdLoader2 {
        val yandexUnitId = YoModel.ad.resolveUnitId("yandex", admobUnitId)
        return YandexRewardedAd(yandexUnitId)
    }

    /**
     * No default or fallback banner sizes; callers use createStickyBannerSize.
     */
    override val bannerSize: BannerSize?
        get() = null

    override val fallbackBannerSize: BannerSize?
        get() = null

    override fun enable() {
        if (initialized) return
        // Set before the paused check, so a call made while paused leaves the SDK uninitialized
        // and later calls return early.
        initialized = true
        if (!AppState.paused) {
            MobileAds.initialize(AppContext.context) {
                onInitialized()
            }
        }
    }

    private fun onInitialized() {
    }

    companion object
}
