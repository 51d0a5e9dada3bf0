/*
 * Exposes a Yandex NativeAd as a NativeAdItem, reading each text field from the ad's assets on
 * every call; advertiser and price are always null.
 */
package ads.adapter

import ads.core.NativeAdItem
import app.util.AppContext
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdAssets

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

    override fun getHeadline(): String? = adAssets.title
    override fun getBody(): String? = adAssets.body
    override fun getCallToAction(): String? = adAssets.callToAction
    val age: String? get() = adAssets.age

    /**
     * A missing rating becomes NaN, not null.
     */
    override fun getRating(): Double? = adAssets.rating?.toDouble() ?: Double.NaN

    /**
     * The count arrives as text: "12" gives 12, while null or a non-integer such as "1.2k" gives
     * 0.
     */
    override fun getReviewCount(): Int =
        adAssets.reviewCount?.let {
            try {
                Integer.parseInt(it)
            } catch (e: NumberFormatException) {
                0
            }
        } ?: 0

    override fun getAdvertiser(): String? = null
    override fun getPrice(): String? = null

    /**
     * Builds a new icon object on each call; the image inside it may be null.
     */
    override fun getIcon(): NativeAdItem.NativeAdIcon? = YandexNativeAdIcon(AppContext.context, adAssets.icon)
}
