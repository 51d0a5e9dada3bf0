/*
 * Drives one ad banner through loading, provider failover, pausing and teardown, while subclasses
 * supply the platform parts through the abstract do* hooks and report results by calling adLoaded
 * or adFailedToLoad. start() must come first: it sets isRunning, picks the starting provider,
 * subscribes to consent and screen events, then runs updateBanner, updateStub and updatePause.
 * updatePause switches between pause() and resume(); resume() adds the license, location and
 * remote-config listeners and pause() removes them. The flags isLoading, isLoaded, isReloadPending
 * and isPaused are shared by all these paths and decide whether updateBanner loads, reloads or
 * deletes. dispose() undoes start() and makes later load callbacks do nothing.
 */
package yo.lib.mp.model.ad

import app.util.Analytics
import app.util.AutoRepeater
import app.util.ContextHolder
import app.util.Logger
import app.util.getMainThreadPool
import report.ErrorReporter
import i18n.localize
import i18n.localizeFormat
import lifecycle.AppLifecycle
import rs.lib.mp.ad.AdBanner
import ads3.AdManager
import ads3.BannerSize
import rs.lib.mp.ad.IConsentController
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

/**
 * Subclasses own the actual banner view; this class only decides when to load, reload, delete,
 * pause or show the stub.
 */
abstract class BannerController(
        private val mpContext: ContextHolder
) {
    /**
     * Retry timer for loading; its callback skips the attempt while a request is still in flight.
     */
    private val loadRepeater: AutoRepeater
    /**
     * Changes take effect only while running, by re-running updateBanner.
     */
    var isVisible = true
        set(value) {
            if (field == value) return
            field = value
            if (!isRunning) return

            updateBanner()
        }
    var canOpenWindow = true

    /**
     * Starts true, so the banner stays paused until the window reports it is started.
     */
    var isWindowStopped = true
        set(stopped) {
            if (field == stopped) {
                return
            }
            field = stopped
            if (!isRunning) {
                return
            }
            updatePause()
        }

    /**
     * While paused, the reload is deferred through isReloadPending and happens on the next
     * updateBanner after resume; otherwise isOrientationChanging makes updateBanner reload at
     * once, so the new size is requested.
     */
    var isPortraitOrientation = true
        set(isPortrait) {
            if (field == isPortrait) return

            field = isPortrait
            if (!isRunning) return

            if (isPaused) {
                isReloadPending = true
                return
            }
            isOrientationChanging = true
            updateBanner()
            updateStub()
            isOrientationChanging = false
        }
    /**
     * Unlike the other setters this calls updatePause even when not running, which dispose relies
     * on.
     */
    var isWindowPaused = false
        set(value) {
            if (field == value) return

            field = value
            updatePause()
        }
    /**
     * Starts true, so the first updatePause with an active window runs resume() and adds the
     * listeners.
     */
    var isPaused = true
    protected var isDisposing = false
    /**
     * Ad providers, tried in turn when a banner fails to load.
     */
    var adProviderQueue: Array<AdManager> = emptyArray()

    /**
     * Indexes the queue directly, so an empty queue throws here.
     */
    val currentAdProvider: AdManager
        get() = adProviderQueue[currentAdProviderIndex]
    /**
     * Current ad provider index in ad provider queue. Increments in case of banner's loading error
     */
    var currentAdProviderIndex: Int = 0
    /**
     * Start ad provider index in ad provider queue. Banner reloading stops if currentAdProviderIndex equals startAdProviderIndex
     */
    var startAdProviderIndex: Int = 0
    val onAdClicked = EventDispatcher<Any?>()
    protected var isLoaded: Boolean = false
    protected var isReloadPending: Boolean = false
    protected var isLoading: Boolean = false
    protected var isLastRequestFailed: Boolean = false
    protected var isRunning: Boolean = false

    private var isStubVisible: Boolean = false

    private val onLicenseChange: EventListener<Any?>

    private val onLocationManagerChange: EventListener<Event?>

    private val onRemoteConfigChange: EventListener<Any?>
    /**
     * Becomes true when orientation changing is in progress.
     */
    private var isOrientationChanging: Boolean = false

    init {
        val loadRepeater = AutoRepeater {
            if (isLoading) {
                return@AutoRepeater
            }
            loadBanner()
        }
        // Successive retry delays, growing step by step up to the last value.
        loadRepeater.setIntervals(intArrayOf(1, 2, 5, 10, 20, 40, 60, 120, 300, 1200))
        this.loadRepeater = loadRepeater

        adProviderQueue = YoModel.ad.composeAdProviderQueue()
        onLicenseChange = object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                updateBanner()
            }
        }
        // A location change only matters while a request is in flight: that request is dropped and
        // updateBanner starts a new one.
        onLocationManagerChange = object : EventListener<Event?> {
            override fun onEvent(value: Event?) {
                if (!isLoading) {
                    return
                }
                isReloadPending = true
                updateBanner()
            }
        }
        onRemoteConfigChange = object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
            }
        }
    }

    fun dispose() {
        // Set before the isRunning check, so adLoaded and adFailedToLoad are ignored even if
        // start() never ran.
        isDisposing = true

        if (!isRunning) {
            return
        }
        isRunning = false

        val consentController = YoModel.ad.consentController
        if (consentController != null) {
            consentController.eventDispatcher?.unsubscribe(::onConsentGiven)
        }

        val appLifecycle = AppLifecycle
        appLifecycle.getScreenOn().unsubscribe(::onScreenOn)
        appLifecycle.getScreenOff().unsubscribe(::onScreenOff)

        // isLoading covers a request in flight that has no banner object yet.
        if (isLoading || doGetBanner() != null) {
            deleteBanner()
        }
        // With isRunning already false, this still reaches updatePause, so a resumed controller
        // pauses and removes its listeners.
        isWindowPaused = true
    }

    fun start() {
        isRunning = true
        // For example, ids "a" and "b" give "a,b"; any change in set or order discards the
        // remembered good provider.
        val providers = adProviderQueue.joinToString(",") { it.id }
        if (GeneralSettings.lastBannerProviders != providers) {
            GeneralSettings.lastBannerProviders = providers
            GeneralSettings.lastGoodBannerProviderId = null
        }

        // Start from the provider that delivered the last successful banner
        val lastGoodBannerProviderId = GeneralSettings.lastGoodBannerProviderId
        // If the id is absent or null, both indices keep their current values.
        val index = adProviderQueue.indexOfLast { it.id == lastGoodBannerProviderId }
        if (index != -1) {
            startAdProviderIndex = index
            currentAdProviderIndex = index
        }

        val consentController = YoModel.ad.consentController
        if (consentController != null) {
            consentController.eventDispatcher?.subscribe(::onConsentGiven)
        }

        val appLifecycle = AppLifecycle
        appLifecycle.getScreenOn().subscribe(::onScreenOn)
        appLifecycle.getScreenOff().subscribe(::onScreenOff)

        // updateBanner runs before updatePause; if updatePause resumes, resume() calls
        // updateBanner again.
        updateBanner()
        updateStub()
        updatePause()
    }

    private fun deleteBanner() {
        isLoading = false
        isLoaded = false

        doDeleteBanner()
    }

    protected fun getAdaptiveBannerSize(): BannerSize? {
        // A zero width is reported but still passed on to the provider.
        if (doGetWindowWidth() == 0) ErrorReporter.Log2.report(IllegalStateException("windowWidth is 0"))

        return currentAdProvider.getBannerSize(mpContext, doGetWindowWidth())
    }

    private fun loadBanner() {
        doLoadBanner()
    }

    private fun onConsentGiven(consentController: IConsentController) {
        reloadBanner()
    }

    private fun onScreenOff(event: Any?) {
        updatePause()
    }

    private fun onScreenOn(event: Any?) {
        updatePause()
    }


    private fun pause() {
        Logger.log(Analytics.ROOT_PACKAGE, "BannerController.pause()")
        doPause()
        val banner = doGetBanner()
        if (banner != null) {
            banner.pause()
            banner.isVisible = false
        }

        setStubVisible(true)

        YoModel.licenseManager.onChange.removeListener(onLicenseChange)
        YoModel.remoteConfig.onChange.removeListener(onRemoteConfigChange)
        YoModel.locationManager.onChange.removeListener(onLocationManagerChange)
    }

    private fun reloadBanner() {
        // Deletes only when a banner object exists, then always starts a new load.
        if (doGetBanner() != null) {
            deleteBanner()
        }
        loadBanner()
    }

    private fun resume() {
        Logger.log(Analytics.ROOT_PACKAGE, "BannerController.resume()")

        YoModel.locationManager.onChange.addListener(onLocationManagerChange)
        YoModel.licenseManager.onChange.addListener(onLicenseChange)
        YoModel.remoteConfig.onChange.addListener(onRemoteConfigChange)

        val banner = doGetBanner()
        if (banner != null) {
            banner.resume()
            banner.isVisible = true
        }

        // The stub stays up until a banner has loaded.
        setStubVisible(!isLoaded)

        doResume()
        updateBanner()
    }

    private fun setStubVisible(visible: Boolean) {
        if (isStubVisible == visible) {
            return
        }
        isStubVisible = visible
        doStubVisibleChange(visible)
    }

    /**
     * Pauses or resumes the banner depending on the window and screen state.
     */
    private fun updatePause() {
        // For example, a resumed and started window still counts as paused when AppLifecycle is
        // not active.
        val active = !isWindowPaused && !isWindowStopped && AppLifecycle.isActive()
        val paused = !active
        if (isPaused == paused) {
            return
        }
        isPaused = paused

        if (paused) {
            pause()
        } else {
            resume()
        }
    }

    protected abstract fun doLoadBanner()

    protected abstract fun doDeleteBanner()

    protected abstract fun doResume()

    protected abstract fun doPause()

    protected abstract fun doGetBanner(): AdBanner?

    protected abstract fun doUpdateBanner()

    /**
     * Update stub content.
     */
    protected abstract fun doUpdateStub(title: String, subtitle: String)

    protected abstract fun doStubVisibleChange(visible: Boolean)

    protected abstract fun doGetWindowWidth(): Int

    protected abstract fun doUpdateBannerContainerHeight(height: Int)

    /**
     * With 3 providers and start index 1, a failure at 1 tries 2, a failure at 2 wraps to 0, and a
     * failure at 0 reaches 1 again, so cycling stops and loadRepeater is reset instead of
     * reloading at once.
     */
    protected fun adFailedToLoad() {
        if (isDisposing) {
            return
        }

        isLoaded = false
        isLoading = false
        setStubVisible(true)

        isLastRequestFailed = true

        currentAdProviderIndex++

        if (currentAdProviderIndex > adProviderQueue.size - 1) {
            currentAdProviderIndex = 0
        }

        if (currentAdProviderIndex != startAdProviderIndex) {
            reloadBanner()
            return
        }

        loadRepeater.reset()
    }

    /**
     * Remembers the provider that succeeded so the next start() begins with it.
     */
    protected fun adLoaded() {
        if (isDisposing) {
            return
        }
        isLoaded = true
        isLoading = false

        loadRepeater.reset()
        GeneralSettings.lastGoodBannerProviderId = currentAdProvider.id

        // If the controller paused while the request was in flight, the new banner is hidden and
        // paused at once.
        if (isPaused) {
            val banner = doGetBanner()
            if (banner != null) {
                banner.isVisible = false
                banner.pause()
            }
        }
        setStubVisible(false)
    }

    protected var bannerSize: BannerSize? = null
        set(value) {
            if (field == value) return

            field = value
        }

    /**
     * The subclass is told only when the height actually changes.
     */
    protected var bannerContainerHeight: Int = 0
        set(height) {
            if (field == height) return

            field = height
            doUpdateBannerContainerHeight(height)
        }

    /**
     * True only for a free license with ads available, no no-ads purchase and no trial.
     */
    protected val areAdsEnabled: Boolean
        get() = YoModel.licenseManager.isFree
                && YoModel.isAdsAvailable
                && !YoModel.licenseManager.isNoAdsPurchased
                && !YoModel.licenseManager.isTrial

    private fun updateStub() {
        val licenseManager = YoModel.licenseManager
        var title = localize("Remove ads")
        var subtitle = ""
        val discount = licenseManager.discountPercent
        // The sale title applies only to users who have not tried the introductory subscription.
        if (licenseManager.isSaleMode && !YoModel.billingModel.hasUserTriedIntroductorySubscription) {
            subtitle = localizeFormat("Sale! {0}% off", discount.toString())
            title = localize("Get Full Version")
        }
        // This title overrides the sale title, but a sale subtitle set above is kept.
        if (licenseManager.canUnlockForPeople) {
            title = localize("Advertising")
        }
        doUpdateStub(title, subtitle)
    }

    fun updateBanner() {
        // Must run on the main thread; other threads fail the assertion.
        getMainThreadPool().assertThread()
        doUpdateBanner()

        // Reserve room for the tallest banner any provider may show
        var maxHeight = 0
        // For example, providers giving heights 50 and 90 reserve 90; if every size is null, the
        // height stays as it was.
        for (provider in adProviderQueue) {
            val size = provider.getBannerSize(mpContext, doGetWindowWidth())
            if (size != null) {
                maxHeight = maxOf(maxHeight, size.height)
            }
        }
        if (maxHeight != 0) {
            bannerContainerHeight = maxHeight
        }

        // With ads disabled or not allowed to be requested, any loaded or loading banner is
        // removed.
        if (!(areAdsEnabled && YoModel.ad.canRequestAds)) {
            if (isLoading || isLoaded) {
                deleteBanner()
            }
            return
        }
        // Clears the pending flag before reloading, so one request for a reload causes only one
        // reload.
        if (isReloadPending || isOrientationChanging) {
            isReloadPending = false
            reloadBanner()
            return
        }
        // Loads only when idle with nothing loaded, so repeated calls do not send duplicate
        // requests.
        if (!isLoading && !isLoaded) {
            loadBanner()
        }
    }

    companion object {
        /**
         * Trace extensive information to the log.
         */
        const val TRACE = false
        const val BANNER_ID = 1
    }
}
