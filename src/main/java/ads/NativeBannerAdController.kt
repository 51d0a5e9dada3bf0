/*
 * Manages native banner ads for several views, each keyed by a caller-supplied string id. bindView
 * stores the view and either starts a load or renders an ad already held for that id. Loaded ads
 * arrive through onNativeAdLoaded2, which replaces any earlier ad for the id and renders it unless
 * the controller is stopped. The views, loaders and nativeAds maps share the same ids, and
 * updateViews switches between the ad holder and a "no ads" placeholder depending on whether
 * nativeAds has an entry. An id must be bound before it is loaded or rendered, since those paths
 * read views[id] through checkNotNull.
 */
package ads

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import yo.app.R
import app.util.Analytics
import app.util.ContextHolder
import app.util.Logger
import ads3.AdEventListener
import ads3.AdLoader2
import ads3.NativeAd2
import ads3.NativeAdListener
import billing.PlayActivity
import i18n.localize
import geo.GeoLocation
import report.ErrorReporter
import ads.core.AdProvider
import ads.core.NativeAdItem
import ads.core.NativeAdViewHolder
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager

class NativeBannerAdController(private val restrictAds: Boolean) {
    var tag = ""
    var loggingEnabled = false
    /**
     * The three maps are keyed by the same id; dispose clears all of them after stopping every
     * bound id.
     */
    private val views = HashMap<String, View>()
    private val loaders = HashMap<String, AdLoader2>()
    private val nativeAds = HashMap<String, NativeAdItem>()
    /**
     * A single flag shared by all ids: stop on any id sets it and start on any id clears it, so a
     * load finishing while it is set is destroyed instead of shown.
     */
    private var stopped: Boolean = false

    private val advertising: AdProvider
        get() {
            return AdsProvider.getAdvertising()
        }

    private val locationManager: LocationManager
        get() {
            return YoModel.locationManager
        }

    /**
     * Rebinding an id that already holds a loaded ad only re-renders it into the new view, with no
     * new request; otherwise a fresh start is made.
     */
    fun bindView(id: String, view: View) {
        log("bindView: $id, $view")
        this.views[id] = view
        if (!this.nativeAds.containsKey(id)) {
            start(id)
        } else {
            renderAd(id)
        }
    }

    fun dispose() {
        log("dispose")
        stopAll()
        views.clear()
        loaders.clear()
        nativeAds.clear()
    }

    /**
     * The placeholder is shown first, so the view has content even when ads may not be requested
     * and no load begins.
     */
    fun start(id: String) {
        log("start: " + id)
        stopped = false
        updateViews(id)

        if (YoModel.ad.canRequestAds) {
            loadAd(id)
        }
    }

    /**
     * Removes the ad's views before destroying it so the holder never shows a destroyed ad; an id
     * without an ad only gets its placeholder refreshed. Requires views[id] to be bound when an ad
     * is held, or checkNotNull throws.
     */
    fun stop(id: String) {
        log("stop: " + id)
        val nativeAd = nativeAds[id]
        if (nativeAd != null) {
            val adContainer = checkNotNull(this.views[id]).findViewById<ViewGroup>(R.id.native_ad_holder)
            adContainer.removeAllViews()
            nativeAd.destroy()
            nativeAds.remove(id)
        }

        updateViews(id)
        stopped = true
    }

    fun stopAll() {
        // The keys are copied because stop is called for each one, so the loop runs over a
        // snapshot rather than the live map.
        val ids = ArrayList(this.views.keys)
        log("stopAll: " + ids.size)
        for (id in ids) {
            stop(id)
        }
        // Set again so the flag ends true even when no views are bound and the loop does nothing.
        stopped = true
    }

    /**
     * Called by the loader's listener; any old ad for the same id is destroyed first, so at most
     * one ad per id is kept alive.
     */
    private fun onNativeAdLoaded2(id: String, nativeAd: NativeAd2) {
        Logger.debug(Analytics.ROOT_PACKAGE, "Admob.onUnifiedNativeAdLoaded()")
        log("onNativeAdLoaded: " + id + ", stopped=" + this.stopped)
        val old = nativeAds.remove(id)
        old?.destroy()
        // A result arriving after stop is discarded and the placeholder is refreshed.
        if (this.stopped) {
            nativeAd.destroy()
            updateViews(id)
            return
        }
        // The cast assumes the provider's NativeAd2 instances also implement NativeAdItem;
        // otherwise a ClassCastException is thrown.
        nativeAds[id] = nativeAd as NativeAdItem
        renderAd(id)
    }

    /**
     * Precondition: ads may be requested, which start checks before calling; check throws
     * IllegalStateException otherwise.
     */
    private fun loadAd(id: String) {
        check(YoModel.ad.canRequestAds)
        log("loadAd: " + id)

        val loader = loaders[id]
        // While a loader for this id is still loading, no second request is made for it.
        if (loader?.isLoading == true) return

        val context = checkNotNull(this.views[id]).context
        val builder = advertising
            .createAdLoaderBuilder(ContextHolder(context), id)
            .setNativeAdLoadedListener(object : NativeAdListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd2) {
                    onNativeAdLoaded2(id, nativeAd)
                }
            })
            .setRequest(object : AdEventListener() {
                override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
                    ErrorReporter.report("Admob.native.onAdFailedToLoad(), errorCode=$errorCode")
                    log("onAdFailedToLoad: " + id)
                    // The placeholder stays in the ad's place.
                    if (!stopped) {
                        updateViews(id)
                    }
                }

                override fun onAdClicked() {
                    log("onAdClicked: " + id)
                }

                override fun onAdClosed() {
                }

            })

        val adRequestBuilder = advertising.getAdBuilder()
        // The location sent is the selected location's earth position, only when the remote config
        // flag is on and info for that location is known; its accuracy is set to 1000.
        val isSendLocation = YoModel.remoteConfig.getBoolean("ad_set_location")
        val locationId = locationManager.resolveId(locationManager.selectedId)
        val info = LocationInfoCollection.getOrNull(locationId)
        if (info != null && isSendLocation) {
            val position = info.earthPosition
            val location = GeoLocation()
            location.latitude = position.latitude
            location.longitude = position.longitude
            location.accuracy = 1000f
            adRequestBuilder.setLocation(location)
        }

        if (!YoModel.ad.personizedAdsAllowed) {
            adRequestBuilder.reset()
        }

        if (!restrictAds) {
            adRequestBuilder.reset()
        }

        val loader2 = builder.build()
        loader2.setListener(adRequestBuilder.build())
        // Storing the loader lets the next loadAd for the same id see whether it is still loading.
        loaders[id] = loader2
    }

    private fun log(s: String) {
        if (loggingEnabled) {
            ErrorReporter.log("NativeBannerViewController($tag)", s)
        }
    }

    /**
     * The placeholder opens the purchase screen only when the license cannot be unlocked for
     * people; otherwise a click just logs.
     */
    private val noAdsClickListener = View.OnClickListener { view ->
        log("onNoAdsClick")
        if (!YoModel.licenseManager.canUnlockForPeople) {
            val intent = PlayActivity.getOrderYoPlusIntent(view.context, 0, false, false)
            view.context.startActivity(intent)
        }
    }

    private fun bindAdContent(h: NativeAdViewHolder, e: NativeAdItem) {
        h.headlineView.text = e.headline

        val bodyView = h.bodyView
        val bodyText = e.body
        // Shorter bodies get larger text: 30 characters give 18dp, 60 give 14dp, and 100
        // characters or a null body give 12dp.
        val bodyTextSize = when {
            bodyText == null -> 12f
            bodyText.length <= 40 -> 18f
            bodyText.length <= 80 -> 14f
            else -> 12f
        }
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodyTextSize)
        bodyView.text = bodyText?:""

        var ctaText = e.callToAction
        Logger.info("ctaText=\"$ctaText\"")
        // An empty call-to-action falls back to a localized "Open".
        if (ctaText == "") ctaText = "Open".localize()
        h.callToActionView.text = ctaText

        val icon = e.icon
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when an
        // ad has no icon.
        if (icon?.drawable == null) {
            h.iconView.visibility = View.INVISIBLE
        } else {
            h.iconView.setImageDrawable(icon.drawable)
            h.iconView.visibility = View.VISIBLE
        }

        val price = e.price
        // priceView and reviewsView may be absent from the provider's layout, so they are reached
        // through safe calls.
        if (price == null) {
            h.priceView?.visibility = View.GONE
        } else {
            h.priceView?.visibility = View.VISIBLE
            h.priceView?.text = price
        }

        val rating = e.rating
        // A rating of zero is treated like no rating and hides the bar.
        if (rating != null && rating != 0.0) {
            h.ratingView.rating = rating.toFloat()
            h.ratingView.visibility = View.VISIBLE
        } else {
            h.ratingView.visibility = View.GONE
        }

        var reviews = e.reviewCount
        if (reviews == 0) {
            h.reviewsView?.visibility = View.GONE
        } else {
            h.reviewsView?.text = reviews.toString()
            h.reviewsView?.visibility = View.VISIBLE
        }

        h.setNativeAd(e)
    }

    private fun inflateAdView(container: ViewGroup, e: NativeAdItem) {
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val h = advertising.createNativeAdViewHolder(inflater)
        if (h.advertiserView != null) {
            // Example: advertiser "X" gives "X Ad"; a null advertiser gives just "Ad".
            val s = e.advertiser?.let { "${e.advertiser} Ad" } ?: "Ad"
            h.advertiserView?.text = s
        }

        bindAdContent(h, e)

        // Clearing first means a re-render replaces the previous ad view instead of stacking a
        // second one.
        container.removeAllViews()
        container.addView(h.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun renderAd(id: String) {
        log("renderAd: $id")

        // Requires views[id]; checkNotNull throws if the id was never bound.
        val adContainer = checkNotNull(this.views[id]).findViewById<ViewGroup>(R.id.native_ad_holder)
        val nativeAd = nativeAds[id]
        if (nativeAd != null) {
            inflateAdView(adContainer, nativeAd)
        }

        updateViews(id)
    }

    private fun updateViews(id: String) {
        // Exactly one of the placeholder and the ad holder is visible, both decided by hasAd.
        val hasAd = nativeAds[id] != null

        // An unbound id is silently ignored here, unlike in renderAd and stop.
        val view = views[id] ?: return
        log("update: $id")
        val noAdContainer = view.findViewById<ViewGroup>(R.id.native_banner_ad_plus_no_ads)
        noAdContainer.visibility = if (hasAd) View.GONE else View.VISIBLE
        noAdContainer.setOnClickListener(noAdsClickListener)
        if (!hasAd) {
            updateRemoveAdsLabel(id)
        }

        val adContainer = view.findViewById<ViewGroup>(R.id.native_ad_holder)
        adContainer.visibility = if (hasAd) View.VISIBLE else View.GONE
    }

    /**
     * The label reads "Remove ads" unless the license can be unlocked for people, then
     * "Advertising"; if any of the views is missing the label is left untouched.
     */
    private fun updateRemoveAdsLabel(id: String) {
        val view = views[id] ?: return
        val noAdContainer = view.findViewById<View>(R.id.native_banner_ad_plus_no_ads) ?: return
        val label = noAdContainer.findViewById<TextView>(R.id.label) ?: return
        label.text = "Remove ads".localize()
        if (YoModel.licenseManager.canUnlockForPeople) {
            label.text = "Advertising".localize()
        }
    }

    companion object
}
