/*
 * Assembles a Google AdLoader for native ads in steps. setNativeAdLoadedListener registers the
 * native-ad handler and options, setRequest attaches the event listener, and build wraps the
 * finished loader in AdMobLoader. Each setter returns this, so the calls chain. Settings are read
 * from the builder at build time, so anything set after build does not affect a loader that was
 * already built.
 */
package ads.adapter

import ads3.AdEventListener
import ads3.AdLoader2
import ads3.AdLoaderBuilder
import ads3.NativeAdListener
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdMobNativeLoaderBuilder(context: Context, unitId: String): AdLoaderBuilder {
    private val builder = AdLoader.Builder(context, unitId)

    override fun setNativeAdLoadedListener(onLoadListener: NativeAdListener): AdLoaderBuilder {
        // Each delivered NativeAd is wrapped in AdMobNativeAd before it reaches the listener; the
        // options request custom mute-this-ad and place the AdChoices marker at the top right.
        builder
            .forNativeAd { ad ->
                onLoadListener.onNativeAdLoaded(AdMobNativeAd(ad))
            }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setRequestCustomMuteThisAd(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            )
        return this
    }

    override fun setRequest(adListener: AdEventListener): AdLoaderBuilder {
        builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                adListener.onAdClicked()
            }

            override fun onAdClosed() {
                adListener.onAdClosed()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Passes the SDK's own message text as the reason, not a mapped short string.
                adListener.onAdFailedToLoad(error.code, error.message)
            }

            override fun onAdImpression() {
                adListener.onAdImpression()
            }

            // Left empty: loaded native ads reach the caller through the forNativeAd handler set
            // in setNativeAdLoadedListener.
            override fun onAdLoaded() {
            }

            override fun onAdOpened() {
                adListener.onAdOpened()
            }
        })
        return this
    }

    override fun build(): AdLoader2 {
        // Every build call creates a fresh AdLoader from the same builder state.
        val loader = builder.build()
        return AdMobLoader(loader)
    }

}
