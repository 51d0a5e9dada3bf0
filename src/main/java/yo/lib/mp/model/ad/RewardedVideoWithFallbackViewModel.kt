/*
 * Runs one ad request. A ready rewarded video is shown at once; otherwise it starts loading and
 * waits, then falls back to a ready interstitial, or ends with TIMER_ELAPSED. show() subscribes to
 * both ad owners' signals. The wait is a one-second tick timer that ends after LOAD_WAIT_TIME, or
 * earlier when the video loads or a failed video load leaves an interstitial ready.
 * onShowRewardedVideo and onShowInterstitial ask subscribers to display the chosen ad. The owners'
 * close signals turn into the final RewardedVideoResult sent through onFinish.
 */
package yo.lib.mp.model.ad

import d8.CountdownTimer

import app.util.Logger

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

import yo.lib.mp.model.YoModel

class RewardedVideoWithFallbackViewModel {
    val onShowInterstitial: Signal<Any?> = Signal()
    val onShowRewardedVideo: Signal<Any?> = Signal()
    /**
     * Dispatches a FinishEvent carrying the result.
     */
    var onFinish: Signal<Any?> = Signal()

    /**
     * Any interstitial close counts as INTERSTITIAL_WATCHED.
     */
    private val onInterstitialClosed: EventListener<Any?> = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            finish(RewardedVideoResult(RewardedVideoResult.INTERSTITIAL_WATCHED))
        }
    }

    /**
     * Only logs; the reward is read from the owner's isRewarded when the video closes.
     */
    private val onVideoAdRewarded: EventListener<Any?> = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            log("onVideoAdRewarded")
        }
    }
    val onAdLoadWaitStarted: Signal<Any?> = Signal()
    val onAdLoadWaitTick: Signal<Any?> = Signal()
    val onAdLoadWaitFinished: Signal<Any?> = Signal()
    private val onVideoAdClosed = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            log("onVideoAdClosed")
            handleVideoAdClosed()
        }
    }

    private val onVideoAdLoaded = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            log("onVideoAdLoaded")
            onVideoLoadFinished(true)
        }
    }

    private val onVideoAdLoadError = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            log("onVideoAdLoadError")
            onVideoLoadFinished(false)
        }
    }

    /**
     * Each tick adds 1000 ms. Ticks 1 to 9 dispatch onAdLoadWaitTick; on tick 10, waitedTime is
     * 10000 ≥ LOAD_WAIT_TIME and the wait ends instead. With isInfiniteTimer only a load result
     * can end the wait.
     */
    private val onWaitTimerTick = object : EventListener<Event?> {
        override fun onEvent(event: Event?) {
            waitedTime += LOAD_WAIT_TICK_INTERVAL.toInt()
            log("onWaitTimerTick: $waitedTime of $LOAD_WAIT_TIME")
            if (!isInfiniteTimer && waitedTime >= LOAD_WAIT_TIME) {
                onWaitFinish()
                return
            }
            doOnWaitTimerTick()
        }
    }


    val rewardedVideoOwner: RewardedVideoOwner
    val interstitialOwner: InterstitialOwner
    /**
     * Whole seconds, rounded down: 3000 ms gives 3.
     */
    val waitedSeconds: Int
        get() {
            return (waitedTime / 1000).toInt()
        }
    /**
     * True from showAd() until the wait ends or cancel(); load results that arrive while it is
     * false are ignored.
     */
    private var isShowing = false
    private var waitTimer: CountdownTimer? = null
    private var waitedTime = 0
    private var isTestingTimer = false
    private var isInfiniteTimer = false
    private var isTestingVideoAdLoadFailed = false


    init {
        val ad = YoModel.ad
        rewardedVideoOwner = ad.rewardedVideoOwner
        interstitialOwner = ad.interstitialOwner
    }


    private fun doOnWaitTimerTick() {
        onAdLoadWaitTick.dispatch(null)
    }


    private fun handleVideoAdClosed() {
        unRegisterListeners()
        // REWARDED_WATCHED only if the owner reports a reward at close time; otherwise
        // REWARDED_SKIPPED.
        val rewarded = rewardedVideoOwner.isRewarded
        finish(RewardedVideoResult(if (rewarded) RewardedVideoResult.REWARDED_WATCHED else RewardedVideoResult.REWARDED_SKIPPED))
    }

    private fun log(message: String) {
        Logger.debug(LOG_TAG, message)
    }

    private fun onShowAdvertising() {
        // Cleared first so that later load results cannot start a second show. Priority is video,
        // then interstitial, else TIMER_ELAPSED.
        isShowing = false
        val videoLoaded: Boolean = !isTestingVideoAdLoadFailed && rewardedVideoOwner.isLoaded
        log("onShowAdvertising: videoLoaded=$videoLoaded")
        if (videoLoaded) {
            onShowRewardedVideo.dispatch(null)
            return
        }
        if (interstitialOwner.isLoaded) {
            onShowInterstitial.dispatch(null)
            return
        }
        finish(RewardedVideoResult(RewardedVideoResult.TIMER_ELAPSED))
    }

    /**
     * Ends the wait early only while showing with the timer running. A failed video load still
     * ends it if an interstitial is ready; otherwise the timer keeps counting.
     */
    private fun onVideoLoadFinished(success: Boolean) {
        if (!isTestingTimer && !isTestingVideoAdLoadFailed) {
            if (!isShowing) {
                return
            }
            if (waitTimer == null) {
                return
            }
            if (success || interstitialOwner.isLoaded) {
                onWaitFinish()
            }
        }
    }

    private fun onWaitFinish() {
        log("onWaitFinish")
        // Stopped before showing so no more ticks arrive.
        stopTimer()
        onAdLoadWaitFinished.dispatch(null)
        onShowAdvertising()
    }

    /**
     * Does not unregister owner listeners or dispatch onFinish.
     */
    fun cancel() {
        stopTimer()
        isShowing = false
    }

    fun dispose() {
        stopTimer()
        unRegisterListeners()
        onAdLoadWaitStarted.removeAll()
        onAdLoadWaitFinished.removeAll()
    }

    fun finish(result: RewardedVideoResult) {
        // Unregistered before dispatch, so onFinish subscribers get no further owner events from
        // this request.
        unRegisterListeners()
        onFinish.dispatch(FinishEvent(result))
    }

    private fun registerListeners() {
        rewardedVideoOwner.onRewarded.add(onVideoAdRewarded)
        rewardedVideoOwner.onAdClosed.add(onVideoAdClosed)
        rewardedVideoOwner.onAdLoaded.add(onVideoAdLoaded)
        rewardedVideoOwner.onAdLoadError.add(onVideoAdLoadError)
        interstitialOwner.onClosed.add(onInterstitialClosed)
    }

    fun show() {
        // Registered first because showAd() may call finish() at once, which unregisters them
        // again.
        registerListeners()
        showAd()
    }

    private fun requestAdLoadAndWait() {
        log("requestAdLoadAndWait")
        onAdLoadWaitStarted.dispatch(null)
        // The timer starts before load() because onVideoLoadFinished ignores results while
        // waitTimer is null.
        startTimer()
        if (!isTestingTimer && !isTestingVideoAdLoadFailed && !rewardedVideoOwner.isLoading) {
            rewardedVideoOwner.load()
            // The interstitial is requested only if it is neither loading nor loaded.
            if (!interstitialOwner.isLoading && !interstitialOwner.isLoaded) {
                interstitialOwner.load()
            }
        }
    }

    private fun showAd() {
        // Only free users see ads; for anyone else the request ends at once without an ad, so
        // nothing is unlocked by it.
        if (!YoModel.licenseManager.isFree || !YoModel.ad.canRequestAds) {
            finish(RewardedVideoResult(RewardedVideoResult.SKIPPED))
            return
        }
        isShowing = true
        // A video that is already loaded is shown at once; otherwise the wait starts and the load
        // result or the timer decides between the video and the interstitial.
        if (!isTestingTimer && !isTestingVideoAdLoadFailed && rewardedVideoOwner.isLoaded) {
            onShowAdvertising()
            return
        }
        requestAdLoadAndWait()
    }

    private fun startTimer() {
        log("startTimer")
        // Throws if a wait is already running; stopTimer() clears it.
        if (waitTimer != null) {
            throw IllegalStateException("waitTimer NOT null")
        }
        waitedTime = 0
        val timer: CountdownTimer = CountdownTimer(LOAD_WAIT_TICK_INTERVAL)
        timer.onTick.add(onWaitTimerTick)
        timer.start()
        waitTimer = timer
    }

    private fun stopTimer() {
        log("stopTimer")
        // Works with no timer set, and resets waitedTime and waitTimer either way.
        val timer = waitTimer
        if (timer != null) {
            timer.onTick.remove(onWaitTimerTick)
            timer.stop()
        }
        waitedTime = 0
        waitTimer = null
    }

    private fun unRegisterListeners() {
        rewardedVideoOwner.onAdLoadError.remove(onVideoAdLoadError)
        rewardedVideoOwner.onRewarded.remove(onVideoAdRewarded)
        rewardedVideoOwner.onAdClosed.remove(onVideoAdClosed)
        rewardedVideoOwner.onAdLoaded.remove(onVideoAdLoaded)
        interstitialOwner.onClosed.remove(onInterstitialClosed)
    }

    class Finish(result: RewardedVideoResult) : Event(Event.defaultType()) {
        var result: RewardedVideoResult = result
    }

    class FinishEvent(result: RewardedVideoResult) : Event(Event.defaultType()) {
        var result: RewardedVideoResult = result
    }

    fun pause() {
        rewardedVideoOwner.pause()
    }

    fun resume() {
        rewardedVideoOwner.resume()
    }

    companion object {
        /**
         * In milliseconds, as is the tick interval.
         */
        const val LOAD_WAIT_TIME: Long = 10000

        const val LOAD_WAIT_TICK_INTERVAL: Long = 1000
        const val LOG_TAG: String = "RewardedAdsController"

        /**
         * Initiate loading of rewarded advertisement if it was not loading
         */
        fun requestAdOwnersToLoad() {
            // Preloads for free users only, starting each owner that is neither loading nor
            // loaded.
            if (YoModel.licenseManager.isFree) {
                val ad = YoModel.ad
                if (!ad.canRequestAds) return
                var rewardedVideoOwner = ad.rewardedVideoOwner
                if (!rewardedVideoOwner.isLoading && !rewardedVideoOwner.isLoaded) {
                    rewardedVideoOwner.load()
                }
                val interstitialOwner = ad.interstitialOwner
                if (!interstitialOwner.isLoading && !interstitialOwner.isLoaded) {
                    interstitialOwner.load()
                }
            }
        }
    }
}
