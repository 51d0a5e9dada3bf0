/*
 * Loads one native ad from the owner's current provider and stores it on the owner. doStart
 * optionally arms a countdown timer and finishes at once if the owner already holds an ad.
 * Otherwise it builds a loader with a native-ad listener, plus a request that can carry a location
 * and the personalised-ads setting. The task succeeds when an ad arrives and fails on a load error
 * or a timer tick; doFinish stops the timer. Clicks and closes are forwarded to the owner through
 * adListener.
 */
package yo.lib.mp.model.ad

import ads3.AdEventListener
import ads3.AdLoader2
import ads3.NativeAd2
import ads3.NativeAdListener
import app.util.AppUtil
import app.util.Logger
import geo.GeoLocation
import i18n.Localizer
import services.Analytics
import rs.lib.mp.RsError
import rs.lib.mp.ad.AdLoadError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import d8.CountdownTimer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Manages native-splash ad loading
 */
class NativeSplashAdLoadTask(private val owner: NativeSplashAdOwner) : Task() {

    /**
     * Zero disables the timeout; any other value arms a timer in doStart.
     */
    @JvmField
    var timeoutMs = 0L
    /**
     * Initialised only when timeoutMs is non-zero, which is why doFinish checks the same
     * condition.
     */
    private lateinit var timeoutTimer: CountdownTimer

    private var adLoader: AdLoader2? = null

    override fun doCancel() {
    }

    override fun doFinish(e: TaskEvent) {
        Logger.d("NativeSplashAdLoadTask.doFinish()")
        if (timeoutMs != 0L) {
            timeoutTimer.tickEvent.remove(timeoutTick)
            timeoutTimer.cancel()
        }
    }

    override fun doStart() {
        Logger.d("NativeSplashAdLoadTask.doStart()")
        if (timeoutMs != 0L) {
            timeoutTimer = CountdownTimer(timeoutMs, 1)
            timeoutTimer.tickEvent.add(timeoutTick)
            timeoutTimer.start()
        }

        // An ad already held by the owner counts as success without a new request.
        if (owner.isLoaded) {
            done()
            return
        }

        val adProvider = owner.currentAdProvider
        val builder = adProvider.createAdLoaderBuilder(owner.context, owner.id)
            .setNativeAdLoadedListener(object: NativeAdListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd2) {
                    Logger.i(AppUtil.ROOT_PACKAGE, "onNativeAdLoaded()")
                    // The owner's previous ad is destroyed before any other check, even when the
                    // new result is then discarded.
                    owner.ad?.destroy()
                    if (isCancelled) {
                        nativeAd.destroy()
                        return
                    }
                    if (isFinished) return
                    // While the owner is disposing, the new ad is destroyed, yet the task still
                    // completes as a success.
                    if (owner.isDisposing) {
                        nativeAd.destroy()
                    } else {
                        owner.ad = nativeAd
                        owner.adProvider = adProvider
                    }
                    done()
                }

            })
            .setRequest(adListener)
        val advertising = checkNotNull(YoAdvertisingAccess.getAdvertising())
        val requestBuilder = advertising.getAdBuilder()
        // LocationInfoCollection.get is reached only after the resolved id is non-null.
        val locationId = YoModel.locationManager.selectedId.let(YoModel.locationManager::resolveId)
        if (locationId != null) {
            val setLocation = YoModel.remoteConfig.getBoolean("ad_set_location")
            val locationInfo = LocationInfoCollection.get(locationId)
            val location = locationInfo.earthPosition
            if (setLocation) {
                val adLocation = GeoLocation()
                adLocation.latitude = location.latitude
                adLocation.longitude = location.longitude
                adLocation.accuracy = 1000f
                requestBuilder.setLocation(adLocation)
            }
        }
        if (!YoModel.ad.personizedAdsAllowed) requestBuilder.reset()
        val loader = builder.build()
        val request = requestBuilder.build()
        loader.setListener(request)
        adLoader = loader
    }

    private var adListener: AdEventListener = object : AdEventListener() {

        override fun onAdClicked() {
            owner.onAdClicked()
        }

        override fun onAdClosed() {
            owner.onAdClosed()
        }

        // Failures that arrive after the task was cancelled or finished are ignored.
        override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
            if (isCancelled) return
            if (isFinished)return
            Logger.w("Admob.native.onAdFailedToLoad(), errorCode=$errorCode")
            // The error carries the code, which the owner copies into its load event before moving
            // to the next provider.
            val e = AdLoadError(errorCode)
            errorFinish(e)
        }

    }

    /**
     * Each tick finishes the task with a "timeout" RsError and logs an analytics event whose
     * result is "timeout".
     */
    private val timeoutTick = object: EventListener<Event> {
        override fun onEvent(event: Event) {
            errorFinish(RsError("timeout", Localizer.translate("Error")))
            val props = HashMap<String, String>()
            props["result"] = "timeout"
            Analytics.instance.logEvent("post_splash_interstitial_load", props)
        }
    }
}
