package ads.adapter

import ads.core.NativeAdItem
import app.util.AppContext

/**
 * Exposes g2.b_2 banner fields through NativeAdItem; price and store are always null.
 */
class MyTargetNativeAdWrapper(private val wrapper: NativeWrapper) : NativeAdItem {
    override fun getNativeAd() = wrapper

    override fun getCallToAction(): String = getNativeBanner().f

    override fun getIcon(): NativeAdItem.NativeAdIcon {
        return DrawableIcon(AppContext.context, getNativeBanner().l)
    }

    override fun getAdvertiser(): String = getNativeBanner().i

    override fun getPrice(): String? = null

    override fun getHeadline(): String = getNativeBanner().e

    override fun getStore(): String? = null

    override fun getRatingCount(): Int {
        return getNativeBanner().c
    }

    override fun getBody(): String? = getNativeBanner().g

    override fun getStarRating(): Double {
        // Rating field widened to Double for the interface.
        return getNativeBanner().b.toDouble()
    }

    /**
     * Empty because the ad object is released by the view holder's destroy().
     */
    override fun destroy() {
    }

    fun getNativeBanner(): g2.b_2 {
        return getNativeAd().banner
    }

    class NativeWrapper(
            val ad: f2.c_2,
            val banner: g2.b_2
    )
}
