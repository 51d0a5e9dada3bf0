/*
 * Adapts a myTarget promo banner to the NativeAdItem interface. Each text, icon, rating and vote
 * value is read from the banner held in a NativeWrapper, which also carries the SDK ad object used
 * for registering views.
 */
package ads.adapter

import ads.core.NativeAdItem
import app.util.AppContext

/**
 * Exposes NativePromoBanner fields through NativeAdItem; price and store are always null.
 */
class MyTargetNativeAdWrapper(private val wrapper: NativeWrapper) : NativeAdItem {
    override fun getNativeAd() = wrapper

    override fun getCallToAction(): String = getNativeBanner().ctaText

    override fun getIcon(): NativeAdItem.NativeAdIcon {
        // Each call builds a new DrawableIcon from the application context and the banner's icon.
        return DrawableIcon(AppContext.context, getNativeBanner().icon)
    }

    override fun getAdvertiser(): String = getNativeBanner().advertisingLabel

    override fun getPrice(): String? = null

    override fun getHeadline(): String = getNativeBanner().title

    override fun getStore(): String? = null

    override fun getReviewCount(): Int {
        return getNativeBanner().votes
    }

    override fun getBody(): String? = getNativeBanner().description

    override fun getRating(): Double {
        return getNativeBanner().rating.toDouble()
    }

    override fun destroy() {
    }

    fun getNativeBanner(): com.my.target.nativeads.banners.NativePromoBanner {
        return getNativeAd().banner
    }

    /**
     * Pairs the SDK ad, which views are registered on, with the banner it delivered; getNativeAd
     * returns this pair, not the SDK ad itself.
     */
    class NativeWrapper(
            val ad: com.my.target.nativeads.NativeAd,
            val banner: com.my.target.nativeads.banners.NativePromoBanner
    )
}
