/*
 * Shows a banner ad inside the host view's ads container and fills in the platform-specific steps
 * that the shared BannerController asks for. A load first refreshes the banner size and the
 * container's visibility, then creates a banner from the current provider, attaches it to the
 * container and sends it an ad request that may carry the selected location. Load results come
 * back through the listener built in init, which hands them to adLoaded or adFailedToLoad in the
 * base class. A stub view stays in the container while there is no banner; tapping it opens the
 * subscription screen, and its text is rebuilt by doUpdateStub.
 */
package yo.app.view.ads

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import resources.ItemIds
import display.AdTimedItem
import subscription.ActivityLauncher
import app.util.Analytics
import app.util.ContextHolder
import app.util.Logger
import rs.lib.mp.ad.AdBanner
import ads3.AdEventListener
import ads3.AdHolder
import ads3.AdManager
import ads3.BannerSize
import app.util.Analytics as EventTracker
import geo.GeoLocation
import strings.StringUtils
import ads.core.AdProvider
import ads.core.BannerAdBase
import yo.app.R.id as ViewId
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.BannerController
import yo.lib.mp.model.location.LocationInfoCollection

class AndroidBannerController(
    private val adUnitId: String,
    private val context: Context,
    private val androidView: View,
) : BannerController(ContextHolder(context)) {
    /**
     * The banner currently in the container; it is null before the first load and after
     * doDeleteBanner.
     */
    private var banner: BannerAdBase? = null

    var fragment: Fragment? = null

    @Suppress("JoinDeclarationAndAssignment")
    private val onNoAdsClick: View.OnClickListener
    private val adListener: AdEventListener

    /**
     * Builds the request from the current provider's builder. A location is added only when the
     * remote flag is on and the resolved selected location has an earth position. reset is called
     * after that step whenever personalized ads are not allowed, so it acts on a builder that may
     * already hold the location.
     */
    private fun buildAdRequest(): AdHolder {
        val p = currentAdProvider
        val adBuilder = (p as AdProvider).adBuilder
        val setLocation = YoModel.remoteConfig.getBoolean("ad_set_location")
        val locationManager = YoModel.locationManager
        val locationId = locationManager.resolveId(locationManager.selectedId)
        val location =
            LocationInfoCollection.getOrNull(locationId)

        location?.earthPosition?.let { position ->
            if (setLocation) {
                val geo =  GeoLocation()
                geo.setLatitude(position.latitude)
                geo.setLongitude(position.longitude)
                geo.setAccuracy(1000f)
                adBuilder.setLocation(geo)
            }
        }
        if (!YoModel.ad.personizedAdsAllowed) {
            adBuilder.reset()
        }
        return adBuilder.build()
    }

    private fun computeBannerSize(): BannerSize? = computeBannerSize(currentAdProvider)

    /**
     * Starts from the default size. In portrait with policy "always" or "condition" it uses the
     * provider's bannerSize instead. An adaptive size then wins unless the screen is landscape and
     * the provider has a bannerSize. For example, in portrait with an adaptive size available, the
     * adaptive size wins. If the result is still null, it falls back to bannerSize.
     */
    private fun computeBannerSize(adManager: AdManager): BannerSize? {
        val simpleBannerPolicy = YoModel.remoteConfig.getString("simple_banner_policy")
        val portrait = isPortraitOrientation

        var size = adManager.defaultBannerSize
        if (portrait && (simpleBannerPolicy == "always" || simpleBannerPolicy == "condition")) {
            size = adManager.bannerSize
        }

        val hasAdaptiveSize = !isPortraitOrientation && adManager.bannerSize != null
        if (getAdaptiveBannerSize() != null && !hasAdaptiveSize) {
            size = getAdaptiveBannerSize()
        }

        return size ?: adManager.bannerSize
    }

    init {
        // Does nothing when canUnlockForPeople is true. Otherwise both branches open a
        // subscription screen and fire onAdClicked.
        onNoAdsClick = View.OnClickListener {
            if (YoModel.licenseManager.canUnlockForPeople) {
                return@OnClickListener
            }
            if (YoModel.licenseManager.isSaleMode && !YoModel.billingModel.hasUserTriedIntroductorySubscription) {
                ActivityLauncher.launchSubscription(context, false)
                onAdClicked.fire(null)
            } else {
                val intent = ActivityLauncher.createSubscriptionIntent(context, 0)
                // The context may not be an activity, and starting an activity from such a context
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                onAdClicked.fire(null)
            }
        }
        adListener = object : AdEventListener() {
            override fun onAdLoaded() {
                this@AndroidBannerController.adLoaded()
            }

            override fun onAdOpened() {
            }

            override fun onAdClosed() {
            }

            @Suppress("UNUSED_PARAMETER")
            override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
                // Failures that arrive while the controller is being disposed are neither logged
                // nor passed to the base class.
                if (isDisposing) return
                Logger.log(
                    Analytics.ROOT_PACKAGE,
                    "onAdFailedToLoad, provider=" + currentAdProvider.id + ", mediationAdapter=" + banner?.getMediationAdapterClassName() + ", " + internalMessage
                )
                this@AndroidBannerController.adFailedToLoad()
            }

            override fun onAdClicked() {
                this@AndroidBannerController.onAdClicked.fire(null)
                EventTracker.logEvent("banner_ad_clicked", null)
            }

            override fun onAdLeftApplication() {
            }
        }
    }

    /**
     * Turns the window width from pixels into density-independent units, for example 1080 px at
     * density 2.625 gives 411.
     */
    override fun doGetWindowWidth(): Int = (AdTimedItem.getWindowWidth(context) / context.resources.displayMetrics.density).toInt()

    /**
     * The container is looked up in the view again on each access and is not cached.
     */
    private val adsContainer: ViewGroup
        get() = androidView.findViewById<View>(ViewId.ads_container) as ViewGroup

    private val removeAdsTextView: TextView
        get() = adsContainer.findViewById<TextView>(ViewId.ads_remove_text)

    override fun doDeleteBanner() {
        // The listener is cleared before destroy so that no callbacks from the old banner reach
        // this controller. The stub is shown again in the banner's place.
        val banner = this.banner ?: return
        banner.setListener(null)
        adsContainer.removeView(banner.view)
        banner.destroy()
        this.banner = null
        adsContainer.findViewById<View>(ItemIds.ads_stub).setVisibility(View.VISIBLE)
    }

    override fun doUpdateBannerContainerHeight(height: Int) {
        val viewGroup = adsContainer.findViewById<View>(ViewId.ads_container)
        viewGroup.getLayoutParams().height = height
    }

    override fun doGetBanner(): AdBanner? = banner

    override fun doLoadBanner() {
        // Runs first so that bannerSize is fresh before it is handed to the new banner.
        doUpdateBanner()
        Logger.log(Analytics.ROOT_PACKAGE, "loading ad... provider=" + currentAdProvider.id)
        val p = currentAdProvider
        val banner = (p as AdProvider).createBanner(context)
        banner.setAdUnitId(YoModel.ad.resolveUnitId(banner.defaultUnitId, adUnitId))
        banner.setBannerSize(this.bannerSize)
        banner.setId(1)
        banner.setListener(this.adListener)
        this.banner = banner
        adsContainer.addView(banner.view)
        // The state flags are reset before load, so callbacks fired during load see isLoading set.
        isLastRequestFailed = false
        val adRequest = buildAdRequest()
        isLoaded = false
        isLoading = true
        banner.load(adRequest)
    }

    override fun doPause() {
    }

    override fun doResume() {
        // The stub's click handler is attached on resume rather than at construction.
        adsContainer.findViewById<View>(ItemIds.ads_stub).setOnClickListener(this.onNoAdsClick)
    }

    override fun doStubVisibleChange(visible: Boolean) {
        adsContainer.findViewById<View>(ItemIds.ads_stub).setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    override fun doUpdateBanner() {
        bannerSize = computeBannerSize()

        // The container is shown only when ads are enabled and the controller is visible;
        // otherwise it is GONE and takes up no layout space.
        val containerVisible = areAdsEnabled && isVisible
        adsContainer.setVisibility(if (containerVisible) View.VISIBLE else View.GONE)
    }

    override fun doUpdateStub(text: String, promoText: String) {
        // The text is 16 dip in portrait and 14 dip otherwise.
        var textSizeDip = 14
        val isPortrait = isPortraitOrientation
        if (isPortrait) {
            textSizeDip = 16
        }
        val normalizedString = StringUtils.normalize("\n    $promoText\n    $text\n    ")
        val ss = SpannableString(normalizedString)
        // With a promo, the first promoText.length characters of the normalized string are bold
        // and coloured. With no promo, the plain text is set without normalization or spans.
        if ("" != promoText) {
            ss.setSpan(StyleSpan(Typeface.BOLD), 0, promoText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(ForegroundColorSpan(-22771), 0, promoText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            removeAdsTextView.setText(ss, TextView.BufferType.SPANNABLE)
        } else {
            removeAdsTextView.setText(text)
        }
        removeAdsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDip.toFloat())
    }
}
