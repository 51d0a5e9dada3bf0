/*
 * Wraps one Google Mobile Ads AdView behind BannerAdBase, so callers drive the banner through
 * load, pause, resume, destroy and visibility calls that each forward to that same AdView. The
 * base receives "huawei" when the store is Huawei and "admob" otherwise. SDK events reach the
 * caller's AdEventListener through DelegatingAdListener, which also turns SDK error codes into
 * short reason strings. setBannerSize rejects a null size.
 */
package ads.adapter

import report.ErrorReporter
import ads3.AdEventListener
import ads3.BannerSize
import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.core.BannerAdBase
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import ads3.AdHolder

class AdMobBannerView(context: Context) : BannerAdBase(if (YoModel.store == Store.HUAWEI) "huawei" else "admob") {
    private val adView = AdView(context)
    private var adSize: BannerSize? = null

    override fun destroy() {
        adView.destroy()
    }

    override fun getMediationAdapterClassName(): String? {
        return adView.responseInfo?.mediationAdapterClassName
    }

    override fun load(request: AdHolder) {
        try {
            // request.ad must hold a Google AdRequest; any other type throws ClassCastException,
            // which is reported, and no load starts, so no listener callback follows.
            adView.loadAd(request.ad as AdRequest)
        } catch (e: ClassCastException) {
            ErrorReporter.reportException(e)
        }
    }

    override fun pause() {
        adView.pause()
    }

    override fun resume() {
        adView.resume()
    }

    override fun setListener(listener: AdEventListener?) {
        // A null listener leaves the previously installed listener in place instead of clearing
        // it.
        if (listener == null) return
        adView.adListener = DelegatingAdListener(listener)
    }

    override fun setBannerSize(size: BannerSize?) {
        // checkNotNull throws IllegalStateException on null, and size.adSize must be a Google
        // AdSize or the cast throws ClassCastException.
        checkNotNull(size)
        adSize = size
        adView.setAdSize(size.adSize as AdSize)
    }

    override fun setAdUnitId(value: String) {
        adView.adUnitId = value
    }

    override fun setId(id: Int) {
        adView.id = id
    }

    /**
     * Starts true to match a fresh View's VISIBLE state, so the first isVisible = true call
     * returns early.
     */
    private var visible = true

    override var isVisible: Boolean
        get() = visible
        set(visible) {
        if (this.visible == visible) return
        this.visible = visible
        // Hiding uses INVISIBLE rather than GONE, so the banner keeps its space in the layout.
        adView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override val view: View
        get() = adView

    class DelegatingAdListener(private val delegate: AdEventListener) : AdListener() {
        override fun onAdClicked() {
            delegate.onAdClicked()
        }

        override fun onAdClosed() {
            delegate.onAdClosed()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            // Only four SDK codes get a reason; for example ERROR_CODE_NO_FILL gives "No fill",
            // and any other code gives an empty reason while the raw code is still passed on.
            val errorReason = when (error.code) {
                AdRequest.ERROR_CODE_NO_FILL -> "No fill"
                AdRequest.ERROR_CODE_NETWORK_ERROR -> "Network Error"
                AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid request"
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal error"
                else -> ""
            }
            delegate.onAdFailedToLoad(error.code, errorReason)
        }

        override fun onAdImpression() {
            delegate.onAdImpression()
        }

        override fun onAdLoaded() {
            delegate.onAdLoaded()
        }

        override fun onAdOpened() {
            delegate.onAdOpened()
        }
    }
}
