/*
 * Adapts a Yandex BannerAdView to BannerAdBase under the name "yandex". Unit id, size, view id and
 * listener are passed straight to the banner view. The listener is wrapped in
 * BannerEventForwarder, which maps Yandex banner events onto AdEventListener. Visibility is
 * cached, so setting the same value again does nothing.
 */
package ads.adapter

import ads.core.BannerAdBase
import ads3.AdEventListener
import ads3.AdHolder
import ads3.BannerSize
import android.content.Context
import android.view.View
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

internal class YandexBannerAdapter(
    private val context: Context,
) : BannerAdBase("yandex") {

    private val bannerView = BannerAdView(context)
    private var adSizeSpec: BannerSize? = null
    private var visible = true

    /**
     * Write-only.
     */
    override fun setAdUnitId(value: String) {
            requireNotNull(value)
            bannerView.adUnitId = value
        }

    override fun load(request: AdHolder) {
        request.getAd() as AdRequest
    }

    override fun setListener(adListener: AdEventListener?) {
        // A null listener detaches events from the view; otherwise each call installs a new
        // forwarder around the given listener.
        if (adListener == null) {
            bannerView.setBannerAdEventListener(null)
        } else {
            val forwarder = BannerEventForwarder(adListener)
            bannerView.setBannerAdEventListener(forwarder)
        }
    }

    override fun setBannerSize(adSize: BannerSize?) {
        // Null throws IllegalStateException despite the nullable type, and the size must wrap a
        // Yandex BannerAdSize or the cast below throws.
        checkNotNull(adSize)
        adSizeSpec = adSize
        bannerView.setAdSize(adSize.getAdSize() as BannerAdSize)
    }

    override fun setId(id: Int) {
        bannerView.id = id
    }

    override fun destroy() {
        bannerView.destroy()
    }

    override val view: View get() = bannerView

    override fun pause() {
    }

    override fun resume() {
    }

    override var isVisible: Boolean
        get() = visible
        set(visible) {
        if (this.visible == visible) return
        this.visible = visible
        // INVISIBLE keeps the banner's layout space while it is hidden.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        bannerView.visibility = visibility
    }

    /**
     * Forwards failures with their code and description, clicks, and impressions as onAdOpened;
     * load, leave and return events are dropped.
     */
    class BannerEventForwarder(
        private val delegate: AdEventListener,
    ) : BannerAdEventListener {

        override fun onAdLoaded() {
        }

        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
            delegate.onAdFailedToLoad(adRequestError.code, adRequestError.description)
        }

        override fun onAdClicked() {
            delegate.onAdClicked()
        }

        override fun onLeftApplication() {
        }

        override fun onReturnedToApplication() {
        }

        override fun onImpression(impressionData: ImpressionData?) {
            delegate.onAdOpened()
        }
    }
}
