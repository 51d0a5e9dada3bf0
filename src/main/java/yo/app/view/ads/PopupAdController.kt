/*
 * Decides when to show a popup that is either a splash ad or a paid-feature offer on the landscape
 * window. After start() subscribes to window, license and splash ad load events, each event reruns
 * update(), which checks a request made by requestShow() against license, option and session
 * state. The first passing requests only preload the native splash ad. Later ones start the
 * timeout timer, whose tick calls show().
 */
package yo.app.view.ads

import services.Analytics
import app.alarm.MainFragment
import d8.CountdownTimer
import navigation.LandscapeNavigator
import kotlin.random.Random
import app.util.compat.AndroidWindow
import app.util.AppState
import app.util.Logger
import ads3.AdLoadEvent
import i18n.Localizer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import system.DevFlags
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

class PopupAdController(win: LandscapeNavigator) {
    /**
     * True only while the splash ad dialog opened by show() is up; its close callback clears it,
     * and update() schedules nothing while it is set.
     */
    var isVisible = false
        private set
    /**
     * Cleared by update() only once every gate passes, so a blocked request stays pending and is
     * retried on the next subscribed event.
     */
    private var isShowRequested = false
    private var isDisposing = false
    var win: LandscapeNavigator
    private val tickWait: EventListener<Event?>
    private var timeoutTimer: CountdownTimer? = null
    /**
     * Remote-configured threshold: unless the app is paused, update() needs activitySessionCount
     * above it, e.g. with 10 the 11th session is the first to qualify.
     */
    private var minimalLaunchCount: Long = 10L
    private var firstSkipCountdown: Long = 0
    private var skipCountdown = firstSkipCountdown
    private val onStop: EventListener<Any?>
    private val onStart: EventListener<Any?>
    private val onNativeWindowOpen: EventListener<Any?>
    private val onNativeWindowClose: EventListener<Any?>
    private val onAdLoadFinish: EventListener<AdLoadEvent?>
    private val onLicenseChange: EventListener<Any?>
    private var interstitialCounter = 0

    /**
     * Builds a non-cancelable offer for the given purchase page. On close the fragment is told the
     * native popup closed and then the callback runs; accepting opens the purchase page for the
     * same pageIndex.
     */
    private fun openPaidFeatureOffer(text1: String, text2: String?, analyticsId: String, pageIndex: Int, callback: Runnable?) {
        val awin = win as AndroidWindow
        val result = win.getOfferFactory().createFeatureOffer(text1, text2, pageIndex)
        result.setCancelable(false)
        result.setAnalyticsId(analyticsId)
        result.getOnClose().addOnce(object : EventListener<Any?> {
            override fun onEvent(e: Any?) {
                val fragment = awin.getFragment() as MainFragment
                fragment.onAfterNativePopupClosed()
                callback?.run()
            }
        })
        val fragment = awin.getFragment() as MainFragment
        Logger.info("openPaidFeatureOffer(), before full-version offer")
        fragment.onBeforeNativeWindowOpen()
        result.setOnAccept { awin.openPurchasePage(pageIndex) }
    }

    fun dispose() {
        isDisposing = true
        timeoutTimer?.onTick?.remove(tickWait)
        timeoutTimer = null
        win.onStart.remove(onStart)
        win.onStop.remove(onStop)
        win.onNativeWindowOpen.remove(onNativeWindowOpen)
        win.onNativeWindowClose.remove(onNativeWindowClose)
        // isDisposing, set first, makes a late license change event return before reaching
        // update().
        YoModel.licenseManager.onChange.remove(onLicenseChange)
        val splashOwner = YoModel.ad.nativeSplashOwner as NativeSplashAdOwner
        splashOwner.onLoadFinish.remove(onAdLoadFinish)
    }

    fun requestShow() {
        isShowRequested = true
        update()
    }

    /**
     * Runs on the timer tick. With the splash ad loaded, counter values 1 to 3 open the splash ad
     * dialog and 4 takes the offer branch; an unloaded ad always takes it. The offer opens only
     * when canUnlockForPeople is false, otherwise nothing is shown.
     */
    fun show() {
        val splashOwner = YoModel.ad.nativeSplashOwner as NativeSplashAdOwner
        interstitialCounter++
        val loaded = splashOwner.isLoaded
        val params: MutableMap<String, String> = HashMap()
        params["loaded"] = loaded.toString()
        Analytics.instance.logEvent("interstitial_show", params)
        if (DEBUG || interstitialCounter % 4 == 0 || !loaded) {
            if (!YoModel.licenseManager.canUnlockForPeople) {
                val callback: Runnable = Runnable { }
                showYoInterstitial(callback)
            }
        } else {
            isVisible = true
            win.getSplashAdController().openDialog { isVisible = false }
        }
    }

    fun showYoInterstitial(callback: Runnable?) {
        // Each branch draws a fresh number, so the first offer comes with probability 0.5 and the
        // other two with 0.25 each.
        if (Random.nextDouble() < 0.5) {
            openPaidFeatureOffer(Localizer.get("No advertising"), Localizer.get("Get rid of these pesky ads"), "new_york_no_ads", 0, callback)
        } else if (Random.nextDouble() < 0.5) {
            openPaidFeatureOffer(Localizer.get("All landscapes available"), null, "all_landscapes_available", 1, callback)
        } else {
            openPaidFeatureOffer(Localizer.get("Forecast in notification area"), null, "notification_forecast", 2, callback)
        }
    }

    fun start() {
        win.onStart.add(onStart)
        win.onStop.add(onStop)
        win.onNativeWindowOpen.add(onNativeWindowOpen)
        win.onNativeWindowClose.add(onNativeWindowClose)
        YoModel.licenseManager.onChange.add(onLicenseChange)
        val splashOwner = YoModel.ad.nativeSplashOwner as NativeSplashAdOwner
        splashOwner.onLoadFinish.add(onAdLoadFinish)
    }

    fun update() {
        val licenseManager = YoModel.licenseManager
        // Base gates: a pending request, nothing visible, a free non-trial license without the
        // no-ads purchase, ads available, no interstitial on screen and splash ads not disabled.
        var ok = isShowRequested && !isVisible && licenseManager.isFree && YoModel.isAdsAvailable &&
                !licenseManager.isTrial && !win.isShowingInterstitial() && !licenseManager.isNoAdsPurchased &&
                !DebugOptions.isSplashAdsDisabled
        // The checks below are bypassed when DEBUG is true.
        if (ok && !DEBUG) {
            ok = GeneralOptions.tutorialComplete || DevFlags.isTest
        }
        if (ok && !DEBUG) {
            ok = !win.isActivityPendingStart()
        }
        if (ok && !DEBUG) {
            // A paused app qualifies whatever the session count.
            ok = AppState.isPaused || GeneralSettings.activitySessionCount > minimalLaunchCount
        }
        if (ok) {
            isShowRequested = false
        }
        if (ok && skipCountdown > 0L) {
            // the first requests are skipped, only the native splash ad gets preloaded
            val ad = YoModel.ad
            val splashOwner = ad.nativeSplashOwner as NativeSplashAdOwner
            // Loading starts only if no load is running or done and ads may be requested; the
            // countdown is spent either way.
            if (!splashOwner.isLoading && !splashOwner.isLoaded && ad.canRequestAds) {
                splashOwner.load()
            }
            skipCountdown--
            ok = false
        }
        // A timer already counting keeps its schedule; otherwise it is reset and started, and its
        // tick calls show().
        if (timeoutTimer?.isRunning() != true && ok) {
            timeoutTimer?.stop()
            timeoutTimer?.start()
        }
    }

    companion object {
        private const val DEBUG = false
    }

    init {
        this.win = win
        tickWait = object : EventListener<Event?> {
            override fun onEvent(e: Event?) {
                show()
            }
        }
        // The remote value is in seconds, e.g. 3 becomes 3000 ms.
        val timeoutMs = YoModel.remoteConfig.getLongParameter("interstitial_timeout_sec") * 1000L
        timeoutTimer = CountdownTimer(timeoutMs, 1)
        timeoutTimer?.onTick?.add(tickWait)
        minimalLaunchCount = YoModel.remoteConfig.getLongParameter("interstitial_minimal_launch_count")
        firstSkipCountdown = YoModel.remoteConfig.getLongParameter("interstitial_first_skip_count")
        skipCountdown = firstSkipCountdown
        onStop = object : EventListener<Any?> {
            override fun onEvent(e: Any?) {
                update()
            }
        }
        onStart = object : EventListener<Any?> {
            override fun onEvent(e: Any?) {
                update()
            }
        }
        onNativeWindowOpen = object : EventListener<Any?> {
            override fun onEvent(e: Any?) {
                update()
            }
        }
        onNativeWindowClose = object : EventListener<Any?> {
            override fun onEvent(e: Any?) {
                update()
            }
        }
        onAdLoadFinish = object : EventListener<AdLoadEvent?> {
            override fun onEvent(e: AdLoadEvent?) {
                update()
            }
        }
        onLicenseChange = object : EventListener<Any?> {
            override fun onEvent(e: Any?) {
                if (isDisposing) {
                    return
                }
                update()
            }
        }
    }
}
