/*
 * Supplies the views of an inflated native ad layout to the NativeAdViewHolder interface and ties
 * a myTarget ad object to that layout. setNativeAd checks that the item wraps a myTarget
 * NativeWrapper, keeps it as the current ad and registers the root view with it; destroy
 * unregisters the view and clears the current ad. No media view is offered, and the price and
 * media lookups return null.
 */
package ads.adapter

import ads.core.NativeAdItem
import ads.core.NativeAdViewHolder
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import report.ErrorReporter
import yo.app.R

class AdMobNativeBinder(private val view: View) : NativeAdViewHolder {
    private var currentAd: NativeAdItem? = null
    override fun getHeadlineView(): TextView? = view.findViewById(R.id.native_appname)

    override fun getAdvertiserView(): TextView = view.findViewById(R.id.native_domain)

    override fun getAgeRestrictionView(): TextView = view.findViewById(R.id.native_age_restriction)

    override fun hasMediaView() = false

    override fun getRatingView(): RatingBar = view.findViewById(R.id.native_year5ratingBar)

    override fun getPriceView(): TextView? = null

    override fun getView() = view

    /**
     * With no current ad the safe calls skip the unregister, so this only clears the field.
     */
    override fun destroy() {
        (currentAd?.getNativeAd() as MyTargetNativeAdWrapper.NativeWrapper?)?.ad?.unregisterView()
        currentAd = null
    }


    override fun onBindNativeAd(nativeAd: NativeAdItem) {
        val nativeWrapper = nativeAd.getNativeAd() as MyTargetNativeAdWrapper.NativeWrapper
    }

    override fun getBodyView(): TextView = view.findViewById<TextView>(R.id.native_body)

    override fun getCallToActionView(): Button = view.findViewById<Button>(R.id.native_cta)

    override fun getIconView(): ImageView = view.findViewById<ImageView>(R.id.native_icon)

    override fun getMediaView(): View? {
        return null
    }

    override fun setNativeAd(nativeAd: NativeAdItem) {
        // A mismatched item is reported and ignored, so any earlier current ad stays current and
        // registered.
        if (nativeAd.getNativeAd() !is MyTargetNativeAdWrapper.NativeWrapper) {
            ErrorReporter.report(IllegalStateException("Native ad mismatch. Probably myTarget/AdMob switch"))
            return
        }
        currentAd = nativeAd
        val nativeWrapper = nativeAd.getNativeAd() as MyTargetNativeAdWrapper.NativeWrapper
        // The whole root view is registered with the SDK ad, not the individual asset views
        // returned by the getters.
        nativeWrapper.ad.registerView(getView())
    }
}
