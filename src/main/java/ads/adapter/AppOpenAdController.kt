/*
 * Loads and shows one app-open ad at a time, keeping ready, loading and showing flags that the SDK
 * callbacks update. load clears ready, then on success stores the ad, records the time and sets
 * ready. show needs that stored ad and installs a full-screen callback that drops the ad on
 * dismissal. The expected order is load, then wait for onAdLoaded, then show. adUnitId is passed
 * to the SDK as set at load time.
 */
package ads.adapter

import android.app.Activity
import android.content.Context
import app.util.nowMillis
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import ads3.AdHolder
import ads.core.AppOpenAdSource

class AppOpenAdController(private val context: Context) : AppOpenAdSource {
    override var adUnitId: String = ""
    private var ready = false
    private var appOpenAd: AppOpenAd? = null
    private var loading = false
    private var loadedTime = 0L
    private var showing = false

    override fun isReady(): Boolean {
        return ready
    }

    override fun load(request: AdHolder, callback: AppOpenAdSource.AppOpenLoadCallback) {
        loading = true
        // Cleared at the start so isReady is false while a new load is in flight, even if an
        // earlier ad is still held.
        ready = false
        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                loading = false
                ready = true
                appOpenAd = ad
                // Records when the ad arrived, using nowMillis.
                loadedTime = nowMillis()
                callback.onAdLoaded()
            }

            override fun onAdFailedToLoad(nativeError: LoadAdError) {
                loading = false
                ready = false
                callback.onAdFailedToLoad(nativeError.code)
                return
            }
        }
        // If request.ad is not a Google AdRequest, the cast throws ClassCastException to the
        // caller after loading was already set.
        AppOpenAd.load(context, adUnitId, request.ad as AdRequest, loadCallback)
    }

    override fun show(activity: Activity, callback: AppOpenAdSource.AppOpenShowCallback) {
        val nativeAd = appOpenAd
        // Calling show before a successful load, or again after a dismissal, throws
        // IllegalStateException.
        if (nativeAd == null) throw IllegalStateException("nativeAd is null")
        nativeAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                showing = false
                // Makes isReady() return false after the ad is closed
                ready = false
                callback.onAdClosed()
            }

            // A show failure leaves appOpenAd, ready and showing unchanged, so isReady stays true.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                callback.onFailedToShow(adError.code)
                return
            }

            override fun onAdShowedFullScreenContent() {
                // showing is set only here and cleared only on dismissal.
                showing = true
                callback.onAdOpened()
            }
        }
        nativeAd.show(activity)
    }
}
