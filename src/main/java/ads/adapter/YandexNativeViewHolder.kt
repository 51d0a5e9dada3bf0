/*
 * Adapts a Yandex NativeAdView layout to NativeAdViewHolder. The getters look up asset views by
 * YandexViewIds. onBindNativeAd hands every asset view, found by the same ids, to a
 * NativeAdViewBinder and lets the Yandex ad fill them. The only state kept is the bound item, and
 * destroy drops it.
 */
package ads.adapter

import ads.core.NativeAdItem
import ads.core.NativeAdViewHolder
import ads.yandex.YandexViewIds
import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.util.AppContext
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder

/**
 * The view must be a Yandex NativeAdView, or onBindNativeAd throws ClassCastException.
 */
class YandexNativeViewHolder(
    private val view: View,
) : NativeAdViewHolder {

    private var boundAd: NativeAdItem? = null

    override fun getView(): View = view

    /**
     * The Yandex binder fills the asset views itself, in onBindNativeAd.
     */
    override fun isTemplate(): Boolean = true

    /**
     * Each getter searches the view tree again on every call; nothing is cached.
     */
    override fun getReviewsView(): TextView =
        view.findViewById(YandexViewIds.reviewCount)

    override fun getAdvertiserView(): TextView? = null
    override fun getPriceView(): TextView? = null

    override fun getBodyView(): TextView =
        view.findViewById(YandexViewIds.body)

    override fun getHeadlineView(): TextView =
        view.findViewById(YandexViewIds.title)

    override fun getCallToActionView(): Button =
        view.findViewById(YandexViewIds.callToAction)

    override fun getRatingView(): RatingBar = view.findViewById(YandexViewIds.rating)

    override fun getIconView(): ImageView =
        view.findViewById(YandexViewIds.icon)

    /**
     * Content is bound in onBindNativeAd; this call does nothing for Yandex.
     */
    override fun setNativeAd(nativeAd: NativeAdItem) {
    }

    override fun destroy() {
        // Drops only the reference; the view and the Yandex ad are left as they are.
        boundAd = null
    }

    /**
     * Always ready, since binding happens in one step in onBindNativeAd.
     */
    val isReady: Boolean get() = true

    /**
     * Returns the feedback view, the same view given to the binder through setFeedbackView.
     */
    override fun getAgeRestrictionView(): TextView? =
        view.findViewById(YandexViewIds.feedback)

    override fun onBindNativeAd(nativeAd: NativeAdItem) {
        // Stored before binding, so it stays set even if a cast below throws.
        boundAd = nativeAd

        // The casts throw ClassCastException when the view is not a Yandex NativeAdView or the
        // item does not wrap a Yandex NativeAd.
        val nativeAdView = view as NativeAdView
        val mediaView = view.findViewById<MediaView>(YandexViewIds.mediaView)

        val viewBinder = NativeAdViewBinder.Builder(nativeAdView)
            .setAgeView(view.findViewById(YandexViewIds.age))
            .setBodyView(view.findViewById(YandexViewIds.body))
            .setCallToActionView(view.findViewById(YandexViewIds.callToAction))
            .setDomainView(view.findViewById(YandexViewIds.domain))
            .setFaviconView(view.findViewById(YandexViewIds.favicon))
            .setFeedbackView(view.findViewById(YandexViewIds.feedback))
            .setIconView(view.findViewById(YandexViewIds.icon))
            .setMediaView(mediaView)
            .setPriceView(view.findViewById(YandexViewIds.price))
            .setRatingView(view.findViewById(YandexViewIds.rating))
            .setReviewCountView(view.findViewById(YandexViewIds.reviewCount))
            .setSponsoredView(view.findViewById(YandexViewIds.sponsored))
            .setTitleView(view.findViewById(YandexViewIds.title))
            .setWarningView(view.findViewById(YandexViewIds.warning))
            .build()

        // Orientation is read once per bind, so a rotation without a rebind leaves the media
        // view's visibility unchanged.
        val orientation = AppContext.context.resources.configuration.orientation

        (nativeAd.getNativeAd() as NativeAd).bindNativeAd(viewBinder)

        // The media view is hidden in landscape
        mediaView.visibility = if (orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
    }
}
