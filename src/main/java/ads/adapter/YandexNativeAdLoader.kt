/*
 * Loads Yandex native ads for one unit id. The builder stores a load listener and an event
 * listener and returns itself for chaining. build returns an AdLoader2 whose setListener starts a
 * load with a configuration built from the unit id alone. A single NativeAdLoader, created at
 * construction, answers through the listener from createLoader, which clears the loading flag and
 * wraps a loaded ad in YandexNativeAd.
 */
package ads.adapter

import ads3.AdEventListener
import ads3.AdHolder
import ads3.AdLoader2
import ads3.AdLoaderBuilder
import ads3.NativeAdListener
import android.content.Context
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration

internal class YandexNativeAdLoader(
    private val context: Context,
    val unitId: String,
) : AdLoaderBuilder {

    /**
     * These listeners are read when the load answers, not when it starts, so a listener set after
     * a load began still receives its result.
     */
    private var loadListener: NativeAdListener? = null
    private var adListener: AdEventListener? = null
    /**
     * One flag covers all loads, so with overlapping loads the first answer clears it.
     */
    private var loading = false
    private var loader: NativeAdLoader

    init {
        loader = createLoader(this, context)
    }

    override fun setNativeAdLoadedListener(listener: NativeAdListener): AdLoaderBuilder {
        loadListener = listener
        return this
    }

    override fun setRequest(request: AdEventListener): AdLoaderBuilder {
        adListener = request
        return this
    }

    override fun build(): AdLoader2 {
        return object : AdLoader2 {

            override fun setListener(request: AdHolder) {
                // isLoading stays true until the load answers.
                loading = true

                // Asks the SDK to load the ad's images along with the ad.
                loader.loadAd(
                    NativeAdRequestConfiguration
                        .Builder(unitId)
                        .setShouldLoadImagesAutomatically(true)
                        .build()
                )
            }

            override fun isLoading(): Boolean = loading
        }
    }

    private class NativeAdEventForwarder(
        private val target: YandexNativeAdLoader,
    ) : NativeAdEventListener {

        override fun onAdClicked() {
            target.adListener?.onAdClicked()
        }

        override fun onLeftApplication() {
            target.adListener?.onAdLeftApplication()
        }

        override fun onReturnedToApplication() {
        }

        override fun onImpression(impressionData: ImpressionData?) {
            target.adListener?.onAdImpression()
        }
    }

    private fun createLoader(target: YandexNativeAdLoader, context: Context): NativeAdLoader {
        val loader = NativeAdLoader(context)
        val listener = object : NativeAdLoadListener {
            override fun onAdLoaded(nativeAd: NativeAd) {
                target.loading = false
                target.loadListener?.onNativeAdLoaded(YandexNativeAd(nativeAd))
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                target.loading = false
                // Failures reach the event listener with code 0 and the Yandex description text.
                adListener?.onAdFailedToLoad(
                    0,
                    error.description
                )
            }
        }
        loader.setNativeAdLoadListener(listener)
        return loader
    }
}
