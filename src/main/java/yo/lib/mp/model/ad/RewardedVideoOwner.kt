/*
 * Loads a rewarded ad for one placement id from an ordered queue of ad providers, moves to the
 * next provider after each failed load, and reports results through signals. load() builds a
 * request from the current provider, adds the selected location's coordinates when remote config
 * allows, and passes it to that provider's loader with one shared listener. That listener either
 * saves the provider as the last good one, or clears the loader and moves on to the next provider.
 * Failed loads are retried when the connection returns or by an auto-repeater. Rotation stops once
 * the index wraps back to where it started.
 */
package yo.lib.mp.model.ad

import app.util.Analytics
import app.util.AutoRepeater
import app.util.Logger
import ads3.AdManager
import ads3.RewardedAdListener
import ads3.RewardedAdLoader2
import download.ConnectivityMonitor
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import geo.GeoLocation
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralSettings

abstract class RewardedVideoOwner(val id: String) {

    /**
     * Set when load() starts and cleared only when a load fails; load() throws while it is
     * non-null.
     */
    var rewardedAd: RewardedAdLoader2? = null
    val onAdLoaded = Signal<Any?>()
    val onAdClosed = Signal<Any?>()
    val onRewarded = Signal<Any?>()
    val onAdLoadError = Signal<Any?>()
    /**
     * Index into adProviderQueue that currentAdProvider reads. The failure handler moves it
     * forward and wraps it to 0.
     */
    var currentAdProviderIndex = 0
    /**
     * Where rotation began. The failure handler stops loading when currentAdProviderIndex comes
     * back to this value.
     */
    var startAdProviderIndex = 0
    var isLoading = false
        private set
    /**
     * True while onConnectionChange is registered with ConnectivityMonitor, so load() and
     * dispose() know to unregister it.
     */
    var isWaitingForConnectionToLoad: Boolean = false
    /**
     * Reset to 0 by every load(), so 0 also means no failure since the last load.
     */
    var lastLoadError = 0
        private set
    private val autoRepeaterToLoad: AutoRepeater = AutoRepeater {
        autoRepeatLoad()
    }

    // Starts from the last provider that loaded successfully, unless the provider list has changed
    private val adProviderQueue: Array<AdManager> by lazy {
        // Built on first access, and it sets both indices as a side effect. Example: saved ids
        // "a,b,c" and last good "b" give index 1, so current = start = 1. If the list becomes
        // "a,c", the saved good id is cleared and both indices stay 0.
        val result = YoModel.ad.composeAdProviderQueue()
        val ids = result.joinToString(",") { it.id }
        if (GeneralSettings.lastRewardedProviders != ids) {
            GeneralSettings.lastRewardedProviders = ids
            GeneralSettings.lastGoodRewardedProviderId = null
        }
        val lastRewardedProviderId = GeneralSettings.lastGoodRewardedProviderId
        // Searches backwards, so if an id appears twice the later one wins; with no match index
        // ends at -1 and the indices are left alone.
        var index = result.size - 1
        while (index >= 0) {
            if (result[index].id == lastRewardedProviderId) {
                break
            }
            index--
        }
        if (index != -1) {
            startAdProviderIndex = index
            currentAdProviderIndex = startAdProviderIndex
        }
        result
    }

    /**
     * Was rewarded during the display of the current rewarded advertisement.
     */
    var isRewarded = false
        protected set

    private var adLoadCallback: RewardedAdListener = object : RewardedAdListener() {

        override fun onRewardedAdLoaded() {
            log("onRewardedVideoAdLoaded")
            isLoading = false
            // Saved so the next queue build starts from this provider.
            GeneralSettings.lastGoodRewardedProviderId = currentAdProvider.id
            onAdLoaded.dispatch(null)
        }

        override fun onRewardedAdFailedToLoad(code: Int) {
            log("onRewardedVideoAdFailedToLoad: code=$code")
            lastLoadError = code
            isLoading = false
            // Clearing the loader lets load() run again for the next provider.
            rewardedAd = null
            onAdLoadError.dispatch(null)
            // Offline means wait for a connection. Online with code 0, or code 2 while ads may be
            // requested, starts the auto-repeater. Code 3 starts neither.
            if (!ConnectivityMonitor.isConnected()) {
                isWaitingForConnectionToLoad = true
                ConnectivityMonitor.getConnectionEvents().add(onConnectionChange)
            } else if (code == 0
                    || (code == 2 && YoModel.ad.canRequestAds)) {
                autoRepeaterToLoad.setRunning(true)
            }

            if (code == 0) {
                log("Internal error")
            }
            if (code == 2) {
                log("Network error")
            }
            if (code == 3) {
                log("No fill")
            }
            // The load() below stops the auto-repeater and any connection wait set above, so those
            // retries only last when rotation ends here. Example with 3 providers and start 1:
            // failures move through 2, 0, then back to 1 and stop, so each provider is tried once.
            currentAdProviderIndex++
            if (currentAdProviderIndex > adProviderQueue.size - 1) {
                currentAdProviderIndex = 0
            }

            // if we are back to the start point then abort loading
            if (currentAdProviderIndex == startAdProviderIndex) {
                return
            }

            if (YoModel.ad.canRequestAds) {
                load()
            }
        }
    }

    val onConnectionChange: EventListener<Any?> = object : EventListener<Any?> {
        // Ignores events while offline. On the first connected event it unregisters itself, then
        // loads.
        override fun onEvent(event: Any?) {
            val isConnected = ConnectivityMonitor.isConnected()
            if (!isConnected) {
                return
            }
            ConnectivityMonitor.getConnectionEvents().remove(this)
            if (YoModel.ad.canRequestAds) {
                load()
            }
        }
    }

    /**
     * Runs on each auto-repeater tick; load() itself stops the repeater.
     */
    private fun autoRepeatLoad() {
        Logger.info("RewardedVideoOwner.autoRepeatLoad(), autoRepeater.counter=${autoRepeaterToLoad.getRetryCount()}")
        if (YoModel.ad.canRequestAds) {
            load()
        }
    }

    protected fun log(message: String) {
        if (!Analytics.loggingEnabled) return
        Logger.debug(LOG_TAG, message)
    }

    fun pause() {
        log("pause")
    }

    fun resume() {
        log("resume")
    }

    /**
     * Removes every subscriber of the four signals, including ones added by other objects, then
     * cancels any pending connection wait and retries.
     */
    fun dispose() {
        log("dispose")
        onAdClosed.removeAll()
        onAdLoaded.removeAll()
        onAdLoadError.removeAll()
        onRewarded.removeAll()

        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            ConnectivityMonitor.getConnectionEvents().remove(onConnectionChange)
        }

        autoRepeaterToLoad.setRunning(false)
    }

    /**
     * The first read here builds adProviderQueue and may move both indices.
     */
    val currentAdProvider: AdManager
        get() {
            return adProviderQueue[currentAdProviderIndex]
        }

    val isLoaded: Boolean
        get() = (rewardedAd?.isReady() ?: false)

    /**
     * Preconditions: ads may be requested (check throws IllegalStateException otherwise), no
     * loader is set, and no load is running.
     */
    fun load() {
        check(YoModel.ad.canRequestAds)
        if (rewardedAd != null) {
            throw IllegalStateException("Already loaded")
        }
        if (isLoading) {
            throw IllegalStateException("Attempt to load while loading")
        }
        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            ConnectivityMonitor.getConnectionEvents().remove(onConnectionChange)
        }
        // A direct load replaces any pending retry or connection wait.
        autoRepeaterToLoad.setRunning(false)
        isLoading = true
        val ad = currentAdProvider
        val builder = ad.getAdBuilder()
        val loader = ad.getRewardedAdLoader(id)
        rewardedAd = loader

        // Coordinates are added only when the remote flag is on and the selected location resolves
        // to known info; accuracy is fixed at 1000.
        val setLocation = YoModel.remoteConfig.getBoolean("ad_set_location")
        val locationManager = YoModel.locationManager
        val info = LocationInfoCollection.getOrNull(locationManager.resolveId(locationManager.selectedId))
        if (info != null) {
            val p = info.earthPosition
            if (setLocation) {
                val location = GeoLocation()
                location.setLatitude(p.latitude)
                location.setLongitude(p.longitude)
                location.setAccuracy(1000f)
                builder.setLocation(location)
            }
        }
        // Runs after the location step, on the same builder.
        if (!YoModel.ad.personizedAdsAllowed) {
            builder.reset()
        }
        lastLoadError = 0
        loader.load(builder.build(), adLoadCallback)
    }

    companion object {
        const val LOG_TAG = "RewardedVideoOwner"
    }
}
