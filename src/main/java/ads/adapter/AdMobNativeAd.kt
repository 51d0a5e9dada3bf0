/*
 * Exposes a Google NativeAd through NativeAdItem, reading each text, rating and price value from
 * the wrapped ad on every call.
 */
package ads.adapter

import com.google.android.gms.ads.nativead.NativeAd
import ads.core.NativeAdItem

class AdMobNativeAd(private val nativeAd: NativeAd) : NativeAdItem {
    override fun getNativeAd(): NativeAd = nativeAd

    override fun getAdvertiser(): String? = nativeAd.advertiser

    override fun getBody(): String? = nativeAd.body

    override fun getCallToAction(): String? = nativeAd.callToAction

    /**
     * This source never supplies a disclaimer.
     */
    override fun getDisclaimer(): String? = null

    /**
     * Builds a new AdMobNativeIcon on each call, passing nativeAd.icon even when that value is
     * null.
     */
    override fun getIcon(): NativeAdItem.NativeAdIcon? = AdMobNativeIcon(nativeAd.icon)

    override fun getHeadline(): String? = nativeAd.headline

    override fun getRating(): Double? = nativeAd.starRating

    override fun getPrice(): String? = nativeAd.price

    /**
     * Every ad from this source reports view type 0.
     */
    override fun getViewType(): Int = 0

    override fun destroy(){
        nativeAd.destroy()
    }
}
