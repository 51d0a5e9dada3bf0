/*
 * Adapts an AdMob NativeAdView to NativeAdViewHolder. Construction registers the layout's asset
 * views with the NativeAdView by AdMobViewIds. setNativeAd then hands a Google NativeAd to that
 * view, and the view getters read back the registered views.
 */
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

internal class GoogleNativeAdWrapper(
    private val nativeAdView: NativeAdView,
) : NativeAdViewHolder {

    private var bound = false

    override fun getView(): View = nativeAdView

    init {
        // Registers the child views with the SDK's NativeAdView so it knows which view shows which
        // asset; the getters below depend on these being set here.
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
        // An item from another network is reported as a warning and ignored, so whatever ad the
        // view already held stays in place.
        if (nativeAd.getNativeAd() !is NativeAd) {
            ErrorReporter.w(IllegalStateException("Native ad mismatch. Probably myTarget/AdMob switch"))
            return
        }

        nativeAdView.setNativeAd(nativeAd.getNativeAd() as NativeAd)
    }

    /**
     * This wrapper is filled through setNativeAd; onBindNativeAd always throws.
     */
    override fun onBindNativeAd(nativeAd: NativeAdItem) {
        throw UnsupportedOperationError()
    }

    val isReady: Boolean
        get() = bound

    override fun destroy() {
        nativeAdView.destroy()
    }

    /**
     * The age view is not registered with the NativeAdView; it is looked up by id on each call.
     */
    override fun getAgeRestrictionView(): TextView = nativeAdView.findViewById(AdMobViewIds.AGE)
    /**
     * These casts throw when the layout lacks the view, even though the return types allow null.
     */
    override fun getRatingView(): RatingBar? = nativeAdView.starRatingView as RatingBar
    override fun getReviewsView(): TextView? = null
    override fun getHeadlineView(): TextView? = nativeAdView.headlineView as TextView
    override fun getBodyView(): TextView? = nativeAdView.bodyView as TextView
    override fun getCallToActionView(): Button? = nativeAdView.callToActionView as Button
    override fun getIconView(): ImageView? = nativeAdView.iconView as ImageView
    override fun getPriceView(): TextView? = nativeAdView.priceView as TextView
    /**
     * Throws IllegalStateException when the layout has no advertiser view.
     */
    override fun getAdvertiserView(): TextView = checkNotNull(nativeAdView.advertiserView) as TextView
}
