package app.util

import analytics.AnalyticsTracker

object Analytics {
    /**
     * The same object, for callers that reach it as Analytics.instance.
     */
    @JvmStatic
    val instance: Analytics
        get() = this

    var debugMode: Boolean = false

    /**
     * Controls show no focus frames (a host where nothing takes the focus).
     */
    var noFocusFrames: Boolean = false

    /**
     * Set while analytics are collected: tasks then keep extra state to report with their errors,
     * and the time bar follows the device's time-zone events.
     */
    var enabled: Boolean = false

    /**
     * Set in debug builds: stricter checks and more logging.
     */
    @JvmField
    var debug: Boolean = false
    var loggingEnabled: Boolean = false
    var adsEnabled: Boolean = false
    var density: Float = 1f
    var trackingEnabled: Boolean = false
    var jsEnabled: Boolean = false
    var kidsMode: Boolean = false
    var testMode: Boolean = false
    /**
     * Beta builds: beta servers and extra checks.
     */
    var isBeta: Boolean = false
    /**
     * Builds run by the app's developers.
     */
    var isDeveloper: Boolean = false
    var mute: Boolean = false
    var nightMode: Boolean = false
    var offline: Boolean = false
    var size: Int = -1
    var densityCode : Int = -1
    var layoutCode : Int = -1

    private var paused: Boolean = false
    private var lastSent: Long = 0

    var ROOT_PACKAGE: String = "rs.ads"

    fun assertAction(action: String) {
        analyticsAssert(action, null)
    }

    /**
     * An empty label is sent when none is given, so the event always carries both keys.
     */
    @JvmStatic
    fun analyticsAssert(action: String, label: String?) {
        Logger.error("analyticsAssert(), action=" + action + ", label..." + "\n" + label)

        val gtagParams: MutableMap<String?, String?> = HashMap()
        gtagParams.put("action", action)
        if (label != null) {
            gtagParams.put("label", label)
        } else {
            gtagParams.put("label", "")
        }

        AnalyticsTracker.logEvent("mpassert", gtagParams)
    }

    /**
     * Logs an event whose parameter values are sent as text.
     */
    fun track(name: String, params: Map<String, Any?>) {
        logEvent(name, params.mapValues { it.value?.toString() })
    }

    @JvmStatic
    fun logEvent(name: String, params: Map<String, String?>?) {
        AnalyticsTracker.logEvent(name, HashMap<String?, String?>(params ?: emptyMap()))
    }

    fun isPaused(): Boolean {
        return paused
    }

    fun getLastSent(): Long {
        return lastSent
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setLastSent(lastSent: Long) {
        this.lastSent = lastSent
    }
}
