/*
 * Loads a myTarget native ad for one slot through the AdLoaderBuilder chain.
 * setNativeAdLoadedListener attaches the SDK listener adapter to the ad object, setRequest stores
 * the event listener, and build returns an AdLoader2 whose setListener starts the load. The
 * adapter wraps a loaded banner for the NativeAdListener and forwards show, click and failure
 * events to the stored AdEventListener. setNativeAdLoadedListener must be called before loading,
 * because it is the only place the SDK listener is attached.
 */
package ads.adapter

import ads3.AdEventListener
import ads3.AdHolder
import ads3.AdLoader2
import ads3.AdLoaderBuilder
import ads3.NativeAdListener
import android.content.Context

/**
 * Bridges one myTarget native ad object to the AdLoaderBuilder interface; the loading flag tracks a request
 * in flight.
 */
class AdMobBannerLoader(context: Context, slotId: Int) : AdLoaderBuilder {

    /**
     * One SDK ad object per builder: every AdLoader2 built from this builder loads into this same
     * object and shares the loading flag.
     */
    private val adView = com.my.target.nativeads.NativeAd(slotId, context)
    private var loading = false
    private var adListener: AdEventListener? = null

    override fun setNativeAdLoadedListener(onLoadListener: NativeAdListener): AdLoaderBuilder {
        // Without this call the SDK has no listener, so load results reach neither the
        // NativeAdListener nor the AdEventListener.
        adView.setListener(AdListenerAdapter(onLoadListener))
        return this
    }

    override fun setRequest(adListener: AdEventListener): AdLoaderBuilder {
        this.adListener = adListener
        return this
    }

    override fun build(): AdLoader2 {
        return object : AdLoader2 {
            override fun setListener(request: AdHolder) {
                // Set before the load starts so isLoading is true for the whole request; only
                // onLoad or onNoAd clear it again.
                loading = true
                adView.load()
            }

            override fun isLoading(): Boolean {
                return loading
            }
        }
    }

    /**
     * Maps NativeAdListener callbacks onto NativeAdListener and AdEventListener.
     */
    private inner class AdListenerAdapter(
        private val listener: NativeAdListener
    ) : com.my.target.nativeads.NativeAd.NativeAdListener {
        override fun onLoad(promoBanner: com.my.target.nativeads.banners.NativePromoBanner, mediaImage: com.my.target.nativeads.NativeAd) {
            // Pairs the SDK ad object with its banner so a view holder can later register and
            // unregister views on the ad.
            val nativeAdWrapper = MyTargetNativeAdWrapper(MyTargetNativeAdWrapper.NativeWrapper(mediaImage, promoBanner))
            listener.onNativeAdLoaded(nativeAdWrapper)
            // The native listener receives the ad before the flag is cleared and before onAdLoaded
            // is sent to the event listener.
            loading = false
            adListener?.onAdLoaded()
        }

        override fun onShow(mediaImage: com.my.target.nativeads.NativeAd) {
            // A single show event is reported twice, once as an opened ad and once as an
            // impression.
            adListener?.onAdOpened()
            adListener?.onAdImpression()
        }

        override fun onVideoPlay(p0: com.my.target.nativeads.NativeAd) {
        }

        override fun onVideoPause(p0: com.my.target.nativeads.NativeAd) {
        }

        override fun onClick(p0: com.my.target.nativeads.NativeAd) {
            adListener?.onAdClicked()
        }

        override fun onVideoComplete(p0: com.my.target.nativeads.NativeAd) {
        }

        override fun onNoAd(errorInfo: com.my.target.common.models.IAdLoadingError, mediaImage: com.my.target.nativeads.NativeAd) {
            loading = false
            // 0 is passed as the error code together with the SDK's message.
            adListener?.onAdFailedToLoad(0, errorInfo.message)
        }
    }
}
