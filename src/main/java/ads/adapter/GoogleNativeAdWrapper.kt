package ads.adapter

import ads.admob.AdMobViewIds
import ads.core.NativeAdItem
import ads.core.NativeAdViewHolder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.error.UnsupportedOperationError
import report.ErrorReporter
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Wraps an AdMob NativeAdView and exposes its asset views through NativeAdViewHolder.
 */
internal class GoogleNativeAdWrapper(
    private val nativeAdView: NativeAdView,
) : NativeAdViewHolder {

    private var bound = false

    override val view: View get() = nativeAdView

    /**
     * Asset views are registered on the NativeAdView once, at construction, so they are in place
     * before any setNativeAd call. The getters below read them back from the NativeAdView.
     */
    init {
        nativeAdView.advertiserView = nativeAdView.findViewById(AdMobViewIds.ADVERTISER)
        nativeAdView.mediaView = nativeAdView.findViewById(AdMobViewIds.MEDIA)
        nativeAdView.priceView = nativeAdView.findViewById(AdMobViewIds.PRICE)
        nativeAdView.starRatingView = nativeAdView.findViewById(AdMobViewIds.RATING)

        nativeAdView.iconView = nativeAdView.findViewById(AdMobViewIds.ICON)
        nativeAdView.callToActionView = nativeAdView.findViewById(AdMobViewIds.CTA)
        nativeAdView.bodyView = nativeAdView.findViewById(AdMobViewIds.BODY)
        nativeAdView.headlineView = nativeAdView.findViewById(AdMobViewIds.HEADLINE)
    }

    override fun setNativeAd(nativeAd: NativeAdItem) {
        // An item from another network is reported as a warning and ignored rather than cast, so a
        // provider switch does not crash the view.
        if (nativeAd.getNativeAd() !is NativeAd) {
            ErrorReporter.w(IllegalStateException("Native ad mismatch. Probably myTarget/AdMob switch"))
            return
        }

        nativeAdView.setNativeAd(nativeAd.getNativeAd() as NativeAd)
    }

    /**
     * This wrapper is filled through setNativeAd; bindNativeAd always throws.
     */
    override fun bindNativeAd(nativeAd: NativeAdItem) {
        throw UnsupportedOperationError()
    }

    override val isReady: Boolean
        get() = bound

    override fun destroy() {
        nativeAdView.destroy()
    }

    /**
     * Looked up by id on every access.
     */
    override val ageView: TextView get() = nativeAdView.findViewById(AdMobViewIds.AGE)
    /**
     * The layout must hold each view with exactly this widget type; a missing or differently typed
     * view throws on access, despite the nullable return type.
     */
    override val ratingView: RatingBar? get() = nativeAdView.starRatingView as RatingBar
    override val reviewCountView: TextView? get() = null
    override val headlineView: TextView? get() = nativeAdView.headlineView as TextView
    override val bodyView: TextView? get() = nativeAdView.bodyView as TextView
    override val callToActionView: Button? get() = nativeAdView.callToActionView as Button
    override val iconView: ImageView? get() = nativeAdView.iconView as ImageView
    override val priceView: TextView? get() = nativeAdView.priceView as TextView
    /**
     * Throws IllegalStateException if the layout has no advertiser view.
     */
    override val advertiserView: View get() = checkNotNull(nativeAdView.advertiserView)
}
