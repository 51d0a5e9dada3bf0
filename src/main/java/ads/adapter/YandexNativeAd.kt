package ads.adapter

import ads.core.NativeAdItem
import app.util.AppContext
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdAssets

/**
 * Exposes a Yandex NativeAd's assets through NativeAdItem.
 */
class YandexNativeAd(
    private val nativeAd: NativeAd,
) : NativeAdItem {

    override fun getNativeAd(): NativeAd {
        return nativeAd
    }

    override fun destroy() {
    }

    val adAssets: NativeAdAssets
        get() = nativeAd.adAssets

    override val title: String?
        get() = adAssets.title
    override val body: String? get() = adAssets.body
    override val callToAction: String? get() = adAssets.callToAction
    override val age: String? get() = adAssets.age

    /**
     * A missing rating becomes NaN, never null, so callers must check isNaN.
     */
    override val rating: Double? get() = adAssets.rating?.toDouble() ?: Double.NaN

    /**
     * The count arrives as text: "12" gives 12, while null or non-numeric text gives 0.
     */
    override val reviewCount: Int
        get() = adAssets.reviewCount?.let {
            try {
                Integer.parseInt(it)
            } catch (e: NumberFormatException) {
                0
            }
        } ?: 0

    override val domain: String? get() = null
    override val price: String? get() = null

    /**
     * Builds a new icon wrapper on every access; its drawable is null when the ad has no icon.
     */
    override val icon: NativeAdItem.NativeAdIcon? get() = YandexNativeAdIcon(AppContext.getContext(), adAssets.icon)
}
