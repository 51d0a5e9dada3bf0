package ads.adapter

import ads3.AdEventListener
import ads3.AdHolder
import ads3.AdLoader2
import ads3.AdLoaderBuilder
import ads3.NativeAdListener
import android.content.Context

/**
 * Bridges one f2.c_2 ad object to the AdLoaderBuilder interface; the loading flag tracks a request
 * in flight.
 */
class AdMobBannerLoader(context: Context, slotId: Int) : AdLoaderBuilder {

    private val adView = f2.c_2(slotId, context)
    private var loading = false
    private var adListener: AdEventListener? = null

    /**
     * The adapter must be set before build() loads, or load results reach no listener.
     */
    override fun setNativeAdLoadedListener(onLoadListener: NativeAdListener): AdLoaderBuilder {
        adView.u(AdListenerAdapter(onLoadListener))
        return this
    }

    override fun setRequest(adListener: AdEventListener): AdLoaderBuilder {
        this.adListener = adListener
        return this
    }

    override fun build(): AdLoader2 {
        return object : AdLoader2 {
            override fun setListener(request: AdHolder) {
                // The flag is cleared only by the adapter's success or failure callbacks, so a
                // request that gets neither stays loading.
                loading = true
                adView.m()
            }

            override fun isLoading(): Boolean {
                return loading
            }
        }
    }

    /**
     * Maps f2.c_2.c_3 callbacks onto NativeAdListener and AdEventListener.
     */
    private inner class AdListenerAdapter(
        private val listener: NativeAdListener
    ) : f2.c_2.c_3 {
        override fun b(promoBanner: g2.b_2, mediaImage: f2.c_2) {
            val nativeAdWrapper = MyTargetNativeAdWrapper(MyTargetNativeAdWrapper.NativeWrapper(mediaImage, promoBanner))
            listener.onNativeAdLoaded(nativeAdWrapper)
            // The listener is told about the ad before loading is cleared and onAdLoaded fires.
            loading = false
            adListener?.onAdLoaded()
        }

        override fun a(mediaImage: f2.c_2) {
            // Open and impression are reported together from one callback.
            adListener?.onAdOpened()
            adListener?.onAdImpression()
        }

        override fun g(p0: f2.c_2) {
        }

        override fun e(p0: f2.c_2) {
        }

        override fun d(p0: f2.c_2) {
            adListener?.onAdClicked()
        }

        override fun c(p0: f2.c_2) {
        }

        override fun i(errorInfo: c2.b_2, mediaImage: f2.c_2) {
            loading = false
            // No numeric code is carried over, so 0 is always passed.
            adListener?.onAdFailedToLoad(0, errorInfo.message)
        }
    }
}
