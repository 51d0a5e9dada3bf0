/*
 * Holds one cached weather answer for a location and request, and keeps it current. load resolves
 * the location id and reads the matching record from WeatherManager's cache. It then fills json,
 * updateTime and providerId, fires onChange, and lets the auto-updater decide when to download.
 * The first load with a known id subscribes to WeatherManager. After that, a finished task for the
 * same request and location, or a manager change, loads again. With no id, the record clears
 * itself and fires onChange, with no subscription.
 */
package yo.lib.mp.model.location.weather

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.TaskFinishEvent
import time.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager

/**
 * The weather of [location] for one request, "current" or "forecast", as WeatherCache stored it.
 * It is read again when a download for it finishes and when the providers change; a failed
 * download leaves the stored answer, so the weather stays as it was.
 */
class WeatherRecord(val location: Location, val requestId: String) {
    @JvmField
    val onChange = Signal<Any?>()

    /**
     * The stored answer, {"weather": {...}, "providerId": "...", "link": "...", "substituted":
     * true}; null while nothing is stored.
     */
    var json: JsonObject? = null
        /**
         * Changed only by load.
         */
        private set

    /**
     * When the stored answer was downloaded, ms; 0 while nothing is stored.
     */
    var updateTime = 0L
        /**
         * Changed only by load; values come from the cache record's downloadTime.
         */
        private set

    /**
     * With it set the record expires at half the update interval, so a new download lands before
     * the weather shown grows older than the interval.
     */
    var presentationSafeExpirationAge = false
        set(value) {
            field = value
            // Re-checks the timer right away, so the new expiration age takes effect without
            // waiting for the next load.
            autoUpdater.update()
        }

    /**
     * Created with this record and reads the record's fields each time it updates.
     */
    val autoUpdater = WeatherAutoUpdater(this)

    private val taskFinishListener = EventListener<Any?> { e -> onTaskFinish(e as TaskFinishEvent) }
    private val managerListener = EventListener<Any?> { load() }

    /**
     * Set once and never reset, so the WeatherManager listeners are added at most once.
     */
    private var listening = false

    /**
     * The age at which the weather has expired, ms: the weather update interval, or half of it
     * with [presentationSafeExpirationAge].
     */
    val expirationAge: Long
        get() {
            // Example: an interval of 60 minutes gives 3,600,000 ms, or 1,800,000 ms with
            // presentationSafeExpirationAge set.
            val interval = YoModel.remoteConfig.getLongParameter("job_controller_update_interval_minutes") * 60000L
            return if (presentationSafeExpirationAge) interval / 2 else interval
        }

    /**
     * Nothing is stored, or the answer is as old as [expirationAge].
     */
    val isExpired: Boolean
        get() = updateTime == 0L || TimeUtil.now() - updateTime >= expirationAge

    /**
     * The "weather" object of the answer; the forecast's holds its intervals.
     */
    val weatherJson: JsonObject?
        get() = JsonHelper.getObject(json, "weather")

    /**
     * The provider of the answer: as the answer names it, else as the request asked.
     */
    var providerId: String? = null
        /**
         * Changed only by load; cleared when there is no id.
         */
        private set

    val link: String?
        get() = JsonHelper.getString(json, "link")

    val isSubstituted: Boolean
        get() = JsonUtil.getBoolean(json, "substituted", false)

    /**
     * The resolved id of the location; null while it is not known, and before the location
     * manager has started with the host's model, so nothing is read or asked for until then.
     */
    val locationId: String?
        get() = location.resolvedId.takeIf { location.locationManager.isStarted }

    fun load() {
        val id = locationId
        // With no id the record empties itself, and its listeners still hear a change.
        if (id == null) {
            json = null
            updateTime = 0L
            providerId = null
            onChange.dispatch(null)
            return
        }
        if (!listening) {
            listening = true
            WeatherManager.onWeatherTaskFinish.add(taskFinishListener)
            WeatherManager.onChange.add(managerListener)
        }
        // The weather request is built from the resolved id, so the cache lookup matches the
        // request a download for this location would use.
        val record = WeatherManager.getCache().getRecord(location.locationManager.createWeatherRequest(id, requestId), false)
        json = record?.readJson()
        // No record gives updateTime 0, which counts as expired, so the auto-updater asks for a
        // download.
        updateTime = record?.downloadTime ?: 0L
        // Fallback order: the answer's own "providerId", then the cache record's provider, then
        // the provider WeatherManager resolves for this request.
        providerId = JsonHelper.getString(json, "providerId") ?: record?.providerId
            ?: WeatherManager.resolveProviderId(requestId)
        onChange.dispatch(null)
        // Runs after the dispatch, so listeners see the new values before any download is
        // enqueued.
        autoUpdater.update()
    }

    private fun onTaskFinish(e: TaskFinishEvent) {
        // The cast assumes every finish event on this signal comes from a WeatherLoadTask.
        val request = (e.task as WeatherLoadTask).request
        // Compared against the id resolved now, so a finished task for a location the record no
        // longer points to is ignored.
        if (request.requestId == requestId && request.locationId == locationId) load()
    }

    fun dispose() {
        if (listening) {
            WeatherManager.onWeatherTaskFinish.remove(taskFinishListener)
            WeatherManager.onChange.remove(managerListener)
        }
        // Stops the timer and detaches it, so no download is enqueued after disposal.
        autoUpdater.dispose()
        onChange.dispose()
    }
}
