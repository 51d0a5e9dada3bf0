/*
 * Loads one app-open ad as a Task that ends when the ad reports it loaded, when it reports a load
 * failure, or when a timeout fires first. doStart builds the request, arms the timeout timer and
 * then calls ad.load. The first of the three outcomes finishes the task, and doFinish detaches and
 * stops the timer. The isFinished checks in the load callbacks drop any outcome that arrives after
 * the task has already finished.
 */
package yo.app.view.ads

import services.Analytics
import d8.CountdownTimer
import app.util.Logger
import ads3.AdLoadEvent
import i18n.Localizer
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import geo.GeoLocation
import report.ErrorReporter
import ads.core.AppOpenAdSource
import ads.AdsProvider
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

class AppOpenAdTask(val ad: AppOpenAdSource) : Task() {
    @JvmField
    var timeoutMs: Long = 5000
    private lateinit var timeoutTimer: CountdownTimer

    /**
     * Fires when the timer ends before the ad answers; it finishes the task with an error and
     * records a timeout result in analytics.
     */
    private val timeoutTick = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            ErrorReporter.log("AppOpenAdLoadTask.timeout()")
            errorFinish(RsError("timeout", Localizer.translate("Error")))
            Analytics.instance.track("app_open_ad_load", HashMap<String, String>().apply { put("result", "timeout") })
        }
    }

    init {
        name = "AppOpenAdTask"
    }

    override fun doFinish(e: TaskEvent) {
        ErrorReporter.log("AppOpenAdTask.doFinish()")
        // Detaching the tick listener means the timer can no longer finish this task once it has
        // ended by load, failure or timeout.
        timeoutTimer.tickEvent.removeListener(timeoutTick)
        timeoutTimer.stop()
    }

    override fun doStart() {
        Logger.info("AppOpenAdTask.doStart()")
        val builder = AdsProvider.getAdvertising().adBuilder
        // Without consent for personalised ads, the shared builder is reset before the request is
        // built.
        if (!YoModel.ad.personizedAdsAllowed) {
            builder.reset()
        }
        val manager = YoHost.getInstance().model.locationManager
        // checkNotNull throws if the selected location id does not resolve, so the start fails
        // instead of sending a request without a location.
        val earthPosition = LocationInfoCollection.get(checkNotNull(manager.resolveId(manager.selectedId))).earthPosition
        val geoLocation =
            GeoLocation().apply {
                setLatitude(earthPosition.latitude)
                setLongitude(earthPosition.longitude)
                // The request carries the selected location's coordinates with a fixed accuracy of
                // 1000.
                setAccuracy(1000f)
            }
        builder.setLocation(geoLocation)
        timeoutTimer =
            CountdownTimer(
                        timeoutMs, 1)
                    .apply { tickEvent.addListener(timeoutTick) }
        timeoutTimer.start()

        val request = builder.build()
        ad.load(
            request,
            object : AppOpenAdSource.AppOpenLoadCallback() {
                override fun onAdLoaded() {
                    // A load that succeeds after the timeout has already failed the task is
                    // ignored.
                    if (!isFinished) done()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Logger.info("AppOpenTask.onAdFailedToLoad()")
                    // Once the task is finished, a late failure neither tracks analytics nor
                    // finishes the task a second time.
                    if (isFinished) return
                    Analytics.instance.track("app_open_ad_load", HashMap<String, String>().apply { put("result", "failed") })
                    AdLoadEvent()
                        .also { it.errorCode = errorCode }
                    errorFinish(RsError("error", Localizer.translate("Error")))
                }
            })
    }
}
