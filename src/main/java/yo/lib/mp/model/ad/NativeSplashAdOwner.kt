/*
 * Holds at most one native splash ad and rotates through an ordered queue of ad providers to
 * obtain it. load() starts a NativeSplashAdLoadTask. When a load fails, the index advances,
 * wrapping to zero, and a new load starts, unless the index is back at the starting provider, in
 * which case onLoadFinish reports the error. The provider that succeeded is saved in settings and
 * becomes the start point next time, provided the queue's ids match the saved list.
 */
package yo.lib.mp.model.ad

import ads3.AdLoadEvent
import ads3.AdManager
import ads3.NativeAd2
import app.util.ContextHolder
import report.ErrorReporter
import rs.lib.mp.ad.AdLoadError
import rs.lib.mp.event.EventDispatcher
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

class NativeSplashAdOwner(
    val context: ContextHolder,
    val id: String
) {

    val isLoaded: Boolean
        get() = ad != null

    val isLoading: Boolean
        get() = loadTask != null

    var currentAdProviderIndex: Int = 0
    var startAdProviderIndex: Int = 0

    /**
     * Built on first use, and a changed id list clears the saved good provider. With queue "a,b,c"
     * and "b" saved, both indices start at 1.
     */
    private val adProviderQueue: Array<AdManager> by lazy {
        val list = YoModel.ad.composeAdProviderQueue()
        val listJoin = list.joinToString(",") { it.id }
        if (GeneralSettings.lastNativeProviders != listJoin) {
            GeneralSettings.lastNativeProviders = listJoin
            GeneralSettings.lastGoodNativeProviderId = null
        }
        val savedId = GeneralSettings.lastGoodNativeProviderId
        val index = list.indexOfLast { provider -> provider.id == savedId }
        if (index != -1) {
            startAdProviderIndex = index
            currentAdProviderIndex = startAdProviderIndex
        }
        list
    }

    val currentAdProvider: AdManager
        get() = adProviderQueue[currentAdProviderIndex]

    var ad: NativeAd2? = null

    var adProvider: AdManager? = null

    var isDisposing: Boolean = false

    @JvmField
    var loadTask: NativeSplashAdLoadTask? = null

    @JvmField
    var onLoadFinish = EventDispatcher<AdLoadEvent?>()

    fun dispose() {
        isDisposing = true
        ad?.destroy()
        ad = null
    }

    fun load() {
        if (isDisposing) return
        if (!YoModel.ad.canRequestAds) {
            ErrorReporter.Log2.reportException(IllegalStateException("canRequestAds is false"))
            return
        }
        // Only one task runs at a time; a call while one is pending throws.
        if (loadTask != null)  throw IllegalStateException("loadTask is not null")
        val task = NativeSplashAdLoadTask(this)
        task.onFinishSignal.add {
            // Cleared first, so the retry load() below does not throw.
            loadTask = null
            val loadError = task.error as AdLoadError?
            val e = AdLoadEvent()
            if (loadError != null) {
                e.errorCode = loadError.errorCode
                currentAdProviderIndex++
                if (currentAdProviderIndex > adProviderQueue.size - 1) {
                    currentAdProviderIndex = 0
                }
                // After a full cycle through the queue, control falls through and the error is
                // dispatched.
                if (currentAdProviderIndex == startAdProviderIndex) {
                    // already returned to starting AdProvider
                }
                else {
                    if (YoModel.ad.canRequestAds) {
                        load()
                    }
                    // A retry ends the handler without dispatching onLoadFinish, even when
                    // canRequestAds is false and no new load starts.
                    return@add
                }
            }
            if (task.isSuccess) {
                GeneralSettings.lastGoodNativeProviderId = currentAdProvider.id
            }
            onLoadFinish.dispatch(e)
        }
        task.start()
        loadTask = task
    }

    fun onAdClicked() {
    }

    /**
     * A closed ad triggers a fresh load when requests are allowed.
     */
    fun onAdClosed() {
        if (YoModel.ad.canRequestAds) {
            load()
        }
    }
}
