/*
 * Owns one app-open ad object and drives its load and show cycle. load() starts an AppOpenAdTask
 * and keeps it in loadTask until the task signals finish. showAd() shows the ad and, once the user
 * closes it, starts the next load so an ad can be ready for the next show. The ad unit id is set
 * once at construction, before any load.
 */
package yo.app.view.ads

import report.ErrorReporter.Log2
import android.app.Activity
import app.util.AppContext
import config.AppFlags
import report.ErrorReporter
import ads.core.AppOpenAdSource
import ads.adapter.AdMobProvider
import ads.AdsProvider
import yo.lib.mp.model.YoModel

class AppOpenAdOwner {
    var loadTask: AppOpenAdTask? = null
    var lastLoadError = 0
        private set
    val ad: AppOpenAdSource = (AdsProvider.getAdvertising() as AdMobProvider).createAppOpenAd(AppContext.context)

    init {
        // The test flag selects which of two ad unit ids the ad uses.
        val unitId = if (AppFlags.isTest) "ca-app-pub-3940256099942544/3419835294" else "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        ad.adUnitId = unitId
    }

    internal fun log(message: String, vararg args: Any) {
        // When the debug flag is off, nothing is logged at all.
        if (!AppFlags.isDebug) return
        ErrorReporter.info(LOG_TAG, message, *args)
    }

    fun dispose() {
        log("dispose")
    }

    fun load() {
        check(YoModel.ad.canRequestAds)
        // Throws while a previous task runs; a finished task clears loadTask.
        check(loadTask == null) { "loadTask is running when load() called" }
        val task = AppOpenAdTask(ad)
        loadTask = task
        // loadTask is cleared on finish, whether the task succeeded or failed, and that is what
        // lets the next load() pass the check above.
        task.onFinishSignal.addOnce { loadTask = null }
        task.start()
    }

    fun pause() {
        log("pause")
    }

    fun resume() {
        log("resume")
    }

    fun showAd(activity: Activity, callback: Runnable) {
        val adCallback =
            object : AppOpenAdSource.AppOpenShowCallback() {
                override fun onAdClosed() {
                    log("onAdClosed")
                    // A task still running here means a load overlapped the shown ad, so it is
                    // reported and no second load is started, since load() would throw.
                    if (loadTask != null) {
                        Log2.recordException(IllegalStateException("loadTask is running after ad dismiss"))
                    } else if (YoModel.ad.canRequestAds) {
                        load()
                    }
                    // The caller's callback runs on both the closed path and the failed-to-show
                    // path, so the caller continues either way.
                    callback.run()
                }

                override fun onAdOpened() {
                    log("onAdOpened")
                }

                override fun onFailedToShow(errorCode: Int) {
                    log("onFailedToShow")
                    callback.run()
                }
            }
        ad.show(activity, adCallback)
    }

    companion object {
        const val LOG_TAG = "AppOpenAdOwner"
    }
}
