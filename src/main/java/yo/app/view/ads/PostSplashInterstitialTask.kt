/*
 * Loads an interstitial ad as a task racing a timeout. doStart() attaches the load listener, sets
 * location targeting and starts the timer. A load finishes the task successfully, while a failure
 * or the timer tick finishes it with an error and logs the result to analytics. doFinish()
 * detaches the listener and stops the timer; showAd() later shows the loaded ad with its own close
 * listener while the window is flagged as showing an interstitial.
 */
package yo.app.view.ads

import services.Analytics
import d8.CountdownTimer
import app.util.compat.AndroidWindow
import app.util.Logger
import ads3.AdEventListener
import ads3.AdLoadEvent
import ads3.AdSource
import i18n.Localizer
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import geo.GeoLocation
import ads.AdsProvider
import ads.core.InterstitialAdSource
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

class PostSplashInterstitialTask(private val win: AndroidWindow) : Task() {
    @JvmField
    var timeoutMs: Long = 5000
    private lateinit var timeoutTimer: CountdownTimer
    private lateinit var interstitial: AdSource
    private val timeoutTick: EventListener<Event?> = object : EventListener<Event?> {
        override fun onEvent(e: Event?) {
            val map: MutableMap<String, String> = HashMap()
            Logger.info("PsiLoadTask.timeout()")
            errorFinish(RsError("timeout", Localizer.get("Error")))
            map["result"] = "timeout"
            Analytics.instance.logEvent("post_splash_interstitial_load", map)
        }
    }
    private val adListener: AdEventListener = object : AdEventListener() {
        override fun onAdLoaded() {
            // The isFinished guard ignores a load that arrives after the timeout already finished
            // the task.
            if (!isFinished) done()
        }

        override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
            val map: MutableMap<String, String> = HashMap()
            Logger.warning("PsiLoadTask.onAdFailedToLoad()")
            if (isFinished) {
                return
            }
            map["result"] = "failed"
            Analytics.instance.logEvent("post_splash_interstitial_load", map)
            val event = AdLoadEvent()
            event.errorCode = errorCode
            errorFinish(RsError("error", Localizer.get("Error")))
        }
    }

    /**
     * interstitial is only assigned in doStart(), so calling this before the task starts throws.
     */
    fun isAdLoaded(): Boolean {
        return interstitial.isAvailable()
    }

    /**
     * Shows the loaded ad over the window; the callback runs when it closes.
     */
    fun showAd(callback: Runnable?) {
        // Cleared in the close callback below, before the caller's callback runs.
        win.setShowingInterstitial(true)
        interstitial.setRequest(PostSplashAdListener {
            win.setShowingInterstitial(false)
            callback?.run()
        })
        (interstitial as InterstitialAdSource).show(win.getFragment().requireActivity())
    }

    override fun doStart() {
        Logger.info("PsiInterstitialTask.doStart()")
        val model = YoModel
        val ad = model.ad
        // Throws IllegalStateException when ads may not be requested, before any listener or timer
        // is set up.
        check (ad.canRequestAds)
        interstitial = AdsProvider.getAdvertising().getAdSource("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        interstitial.setRequest(adListener)
        val builder = AdsProvider.getAdvertising().adBuilder
        if (!ad.personizedAdsAllowed) {
            // Reset when personalized ads are not allowed; the location is still set afterwards.
            builder.reset()
        }
        val locationManager = model.locationManager
        // The selected location must resolve, otherwise !! throws.
        val locationId: String = locationManager.resolveId(locationManager.selectedId)!!
        val position = LocationInfoCollection.get(locationId).earthPosition
        val geoLocation = GeoLocation()
        geoLocation.setLatitude(position.latitude)
        geoLocation.setLongitude(position.longitude)
        geoLocation.setAccuracy(1000.0f)
        builder.setLocation(geoLocation)
        timeoutTimer = CountdownTimer(timeoutMs, 1)
        timeoutTimer.onTick.add(timeoutTick)
        timeoutTimer.start()
        val request = builder.build()
        interstitial.setListener(request)
    }

    protected override fun doFinish(e: TaskEvent) {
        Logger.info("PsiInterstitialTask.doFinish()")
        // Detaching the load listener keeps late ad events from reaching the finished task.
        interstitial.setRequest(null)
        timeoutTimer.onTick.remove(timeoutTick)
        timeoutTimer.stop()
    }
}
