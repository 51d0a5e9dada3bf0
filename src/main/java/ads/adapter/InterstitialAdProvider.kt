/*
 * Loads and shows interstitial ads for one ad unit and reports events to an optional
 * AdEventListener, dropping them when none is set. load marks loading and sends the SDK result to
 * handleLoadSuccess or handleLoadError; the first stores the ad and sets ready, and the second
 * maps the error code to a reason. show needs a stored ad. Once the ad is shown, the reference is
 * dropped and ready is cleared, so a new load is needed before the next show.
 */
package ads.adapter

import android.app.Activity
import app.util.AppContext
import app.util.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ads3.AdEventListener
import ads3.AdHolder
import ads.core.InterstitialAdSource

class InterstitialAdProvider(private val adUnitId: String) : InterstitialAdSource{
    private var interstitialAd: InterstitialAd? = null
    override var listener: AdEventListener? = null
    /**
     * Set true only by handleLoadSuccess and false only when an ad is shown; a failed load does
     * not change it.
     */
    override var ready = false
        private set
    private var loading = false

    override fun isLoading() = loading

    override fun load(request: AdHolder) {
        // loading is cleared only in handleLoadSuccess or handleLoadError.
        loading = true
        val context = AppContext.context
        val loadCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(nativeAd: InterstitialAd) {
                handleLoadSuccess(nativeAd)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                handleLoadError(error)
            }
        }
        // If request.ad is not a Google AdRequest, the cast throws ClassCastException to the
        // caller.
        InterstitialAd.load(context, adUnitId, request.ad as AdRequest, loadCallback)
    }

    /**
     * Throws IllegalStateException when no ad is loaded.
     */
    override fun show(activity: Activity) {
        val currentAd = interstitialAd ?: error("Required value was null.")
        currentAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClosed()
                // Detaches the callback after dismissal, so no later event from this ad is
                // forwarded.
                currentAd.fullScreenContentCallback = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A show failure is only logged; the ad and ready are kept, so show can be tried
                // again.
                Logger.error("onAdFailedToShowFullScreenContent(), adError=$adError")
            }

            override fun onAdImpression() {
                listener?.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                listener?.onAdOpened()
                // Cleared as soon as the ad appears rather than on dismissal, so ready is already
                // false while the ad is on screen.
                interstitialAd = null
                ready = false
            }
        }
        currentAd.show(activity)
    }

    /**
     * Any earlier stored ad is replaced by the new one.
     */
    fun handleLoadSuccess(nativeAd: InterstitialAd) {
        loading = false
        ready = true
        interstitialAd = nativeAd
        listener?.onAdLoaded()
    }

    fun handleLoadError(error: LoadAdError) {
        loading = false
        // For example, ERROR_CODE_NETWORK_ERROR gives "Network Error", and an unlisted code gives
        // an empty reason while the raw code is still reported.
        val errorReason = when (error.code) {
            AdRequest.ERROR_CODE_NO_FILL -> "No fill"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "Network Error"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid request"
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal error"
            else -> ""
        }
        listener?.onAdFailedToLoad(error.code, errorReason)
    }
}
