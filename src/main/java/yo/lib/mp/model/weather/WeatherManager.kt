/*
 * Keeps the app-wide choice of weather provider for each request kind, tracks weather load tasks
 * while they run, and passes download results into a disk-backed cache. Settings changes only mark
 * the state invalid, and apply() then fires onChange once for them. handleWeatherTaskLaunch and
 * handleWeatherTaskFinish add tasks to taskPool and remove them, then fire onNewTask or
 * onWeatherTaskFinish. The download start and finish hooks keep a one-minute history of successful
 * normalized URLs so that repeated automatic requests get reported. readJson and writeJson persist
 * the explicit provider choices and the first-home providers.
 */
package yo.lib.mp.model.weather

import app.util.Analytics
import core.Dispatcher
import app.util.Logger
import convert.JsonConverter
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import net.UrlParser
import download.UrlUtils
import report.ErrorReporter
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import rs.lib.mp.file.FileLocations
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.task.TaskFinishEvent
import rs.lib.mp.task.TaskLaunchEvent
import time.TimeUtil
import yo.lib.mp.model.weather.cache.WeatherCache

object WeatherManager {
    /**
     * getDefaultProviderId returns the current default for "current" and the forecast default for
     * every other requestId, including "nowcasting".
     */
    const val CURRENT_PROVIDER_DEFAULT = "metar"
    const val FORECAST_PROVIDER_DEFAULT = "yrno"
    const val MAX_AGE = "maxAge"

    /**
     * Weather providers for current weather.
     * METAR is always first provider. It is default for current weather.
     */
    @JvmField
    val CURRENT_PROVIDERS = arrayOf("metar", "foreca-nowcasting", "foreca", "yrno", "owm")

    /**
     * Providers list to use for debug purposes.
     */
    @JvmField
    val DEBUG_FORECAST_PROVIDERS = arrayOf("yrno", "foreca", "owm")

    /**
     * Weather providers for forecast.
     * yr.no is always first provider. It is default for forecast.
     */
    @JvmField
    val FORECAST_PROVIDERS = arrayOf("yrno", "foreca", "owm")

    /**
     * Display names, built on first use; an id not listed here yields null.
     */
    private val ourProviderIdToName by lazy {
        val map = HashMap<String, String>()
        map.put("metar", "METAR")
        map.put("yrno", "met.no")
        map.put("owm", "Open Weather Map")
        map.put("nws", "National Weather Service")
        map.put("foreca", "Foreca")
        map.put("foreca-nowcasting", "Nowcasting")
        map
    }

    /**
     * Only owm and nws have short names; getShortProviderName falls back to the full name for the
     * rest, so "metar" gives "METAR".
     */
    private val ourProviderIdToShortName by lazy {
        val map = HashMap<String, String>()
        // Open weather maps
        map.put("owm", "OWM")
        // National Weather Service
        map.put("nws", "NWS")
        map
    }
    /**
     * Fired by handleWeatherTaskLaunch with a TaskLaunchEvent after the task joins taskPool.
     */
    var onNewTask = EventDispatcher<Any?>()

    @JvmField
    var onChange = EventDispatcher<Any?>()

    @JvmField
    var onWeatherTaskFinish = EventDispatcher<Any?>()

    /**
     * Set by createFirstHomeWeatherProviders or readJson; resolveDefaultProviderId and
     * isClientDictatesProvider read it only while firstHomeProviderIsDefault is true.
     */
    var firstHomeWeatherProviders: FirstHomeWeatherProviders? = null
        private set

    @JvmField
    var firstHomeProviderIsDefault = true

    /**
     * Load tasks between launch and finish; handleWeatherTaskLaunch adds to it and
     * handleWeatherTaskFinish removes from it.
     */
    private val taskPool = ArrayList<WeatherLoadTask>()
    /**
     * Null means no explicit choice ("default"), so resolveProviderId falls back to the first-home
     * or static default.
     */
    private var currentProviderId: String? = null
    private var forecastProviderId: String? = null
    /**
     * Kept apart from forecastProviderId and not written by writeJson.
     */
    private var usaForecastProviderId = "nws"

    val weatherCachePath = FileLocations.getStoragePath() + "/weather"
    private val cache = WeatherCache(weatherCachePath)

    /**
     * Successful download URLs with citem stripped; checkDuplicateAutoDownload drops entries older
     * than 60 seconds.
     */
    private val successfulServerRequestHistory = ArrayList<ServerRequestHistoryItem>()

    @JvmField
    val userWeather = UserWeather()

    /**
     * Dirty flag set by invalidate() and cleared by apply(), so several changes in a row produce
     * one onChange.
     */
    private var isInvalid = false

    class ServerRequestHistoryItem() {
        public var timestamp: Long = 0L
        public var url: String? = null
        public var citem: String? = null
    }

    /**
     * Strips citem before comparing, so URLs that differ only in citem count as equal. Example: a
     * success recorded at t=0 and a new start at t=30s with the same normalized URL logs an error;
     * by t=61s that entry is pruned instead. It only reports and never blocks the download.
     */
    private fun checkDuplicateAutoDownload(url: String) {
        val citem = UrlUtils.getParam(url, "citem")
        val urlParser = UrlParser
        val normalizedUrl = urlParser.removeParam(urlParser.normalize(url), "citem")
        val now = TimeUtil.now()
        val item = successfulServerRequestHistory.iterator()
        while (item.hasNext()) {
            val x = item.next()
            val timestamp = x.timestamp
            // Entries older than one minute are removed while iterating, so the history stays
            // short.
            if (now - timestamp > 60_000) {
                item.remove()
                continue
            }
            if (normalizedUrl != x.url) continue
            // URLs containing "manual" are never reported as duplicates.
            if (normalizedUrl.indexOf("manual") != -1) continue
            val error = ErrorReporter.Companion
            error.addExtra("prev.timestamp", TimeUtil.formatTime(x.timestamp))
            error.addExtra("prev.url", x.url)
            error.addExtra("prev.citem", x.citem)
            error.addExtra("url", normalizedUrl)
            error.addExtra("citem", citem)
            error.addExtra("gmtNow", TimeUtil.formatTime(now))
            error.logError(IllegalStateException("WeatherManager duplicate successful requests within 1 minute"))
        }
    }

    /**
     * Marks the cache as having user weather pending before firing onChange, so listeners reacting
     * to onChange see that state.
     */
    private val onUserWeatherChange = object : EventListener<UserWeather?> {
        override fun onEvent(value: UserWeather?) {
            getCache().userWeatherPending()
            invalidate()
            apply()
        }
    }
    
    init {
        // The object is never torn down, so this listener is never removed.
        userWeather.onChange.add(onUserWeatherChange)
    }

    @JvmStatic
    fun getCache(): WeatherCache {
        Dispatcher.getMainThreadPool().check()
        return cache
    }

    @JvmStatic
    fun getProviderId(requestId: String): String? {
        Dispatcher.getMainThreadPool().check()
        // "nowcasting" is fixed to one provider; any unknown requestId throws instead of returning
        // null.
        return when (requestId) {
            "current" -> currentProviderId
            "forecast" -> forecastProviderId
            "nowcasting" -> "foreca-nowcasting"
            else -> throw IllegalArgumentException("Unexpected requestId=" + requestId)
        }
    }

    @JvmStatic
    fun getProviderName(id: String) : String? {
        return ourProviderIdToName.get(id)
    }

    @JvmStatic
    fun getProviderName(requestId: String, id: String?): String? {
        // An unknown or null id falls back to the default name for the request, so ("forecast",
        // "xyz") gives "met.no".
        var result: String?
        if (id != null) {
            result = getProviderName(id)
            if (result != null) return result
        }
        result = getProviderName(getDefaultProviderId(requestId))
        return result
    }

    @JvmStatic
    fun getShortProviderName(id: String): String? {
        return ourProviderIdToShortName.get(id) ?: getProviderName(id)
    }

    @JvmStatic
    fun isLoading(locationId: String, requestId: String, providerId: String?) : Boolean {
        Dispatcher.getMainThreadPool().check()
        return findWeatherTask(locationId, requestId, providerId) != null
    }

    @JvmStatic
    fun resolveDefaultProviderId(requestId: String) : String {
        // The first-home provider is used only if it has an entry for this requestId; otherwise
        // the static default applies.
        if (firstHomeProviderIsDefault && firstHomeWeatherProviders != null) {
            firstHomeWeatherProviders?.getProvider(requestId)?.let {
                return it
            }
        }
        return getDefaultProviderId(requestId)
    }

    @JvmStatic
    fun resolveProviderId(requestId: String): String {
        Dispatcher.getMainThreadPool().check()
        // Order is explicit choice, then first-home provider, then static default; "nowcasting"
        // always resolves to "foreca-nowcasting".
        return getProviderId(requestId) ?: resolveDefaultProviderId(requestId)

    }

    @JvmStatic
    fun setProviderId(requestId: String, inputId: String) {
        require(inputId != "") {"id cannot be an empty String"}
        // "default" is stored as null, meaning no explicit choice.
        val id = if (inputId == "default" || inputId == "") null else inputId
        Dispatcher.getMainThreadPool().check()
        when (requestId) {
            "current" -> {
                // Setting the same value returns early, so no onChange fires.
                if (currentProviderId == id) return
                currentProviderId = id
            }
            "forecast" -> {
                if (forecastProviderId == id) return
                forecastProviderId = id
            }
            else -> throw IllegalArgumentException("Unexpected requestId=" + requestId)
        }
        invalidate()
        apply()
    }

    /**
     * Failed tasks return true so their errors still reach the history handling. A success without
     * a "weather" object is reported, thrown in debug builds, and returns false so nothing is
     * cached. Debug forecast responses also have their cloud and intensity values checked.
     */
    private fun validateDownloadTaskInput(task: WeatherDownloadTask): Boolean {
        if (!task.isSuccess) return true
        val json = checkNotNull(task.json)
        val jo = JsonConverter.toJsonObject(json)
        val weatherObject = JsonHelper.getObject(jo, "weather")
        if (weatherObject == null) {
            val error = ErrorReporter.Companion
            error.addExtra("json", jo.toString())
            error.addExtra("response.data", task.debugGetData())
            error.addExtra("url", task.url)
            val e = IllegalStateException("weather is null")
            if (Analytics.debug) {
                throw e
            }
            error.logError(e)
            return false
        }

        val url = task.url
        if (Analytics.debug && "forecast" == task.request.requestId) {
            val intervalArray = JsonHelper.getArray(JsonHelper.getObject(weatherObject, "intervals"), "interval")
            if (intervalArray == null) return true
            val n = intervalArray.size
            // Each interval is checked, and the first unknown value throws with the url attached.
            for (i in 0..n - 1) {
                val interval = intervalArray[i] as JsonObject
                var value = JsonHelper.getString(JsonHelper.getObject(interval, "sky/clouds"), "value")
                if (value != null) {
                    when (value) {
                        "clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast" -> {
                        } // ok
                        else -> throw RuntimeException("unexpected cloud value, value=\"$value\"\nurl=$url")
                    }
                }

                val precipitation = JsonHelper.getObject(interval, "sky/precipitation")
                if (precipitation != null) {
                    value = JsonHelper.getString(precipitation, "intensity")
                    if (value != null) {
                        when (value) {
                            "unknown", "heavy", "regular", "light" -> {
                            } // ok
                            else -> throw RuntimeException("unexpected intensity value, value=\"$value\"\nurl=$url")
                        }
                    }
                }
            }

        }
        return true
    }

    fun apply() {
        // Repeated invalidate() calls collapse into one onChange here.
        if (!isInvalid) return
        isInvalid = false
        onChange.fire(null)
    }

    fun createFirstHomeWeatherProviders(weatherProviders: String?): FirstHomeWeatherProviders {
        val result = FirstHomeWeatherProviders(this, weatherProviders)
        firstHomeWeatherProviders = result
        // Only invalidates; the caller must call apply() for onChange to fire.
        invalidate()
        return result
    }

    /**
     * Searches for a running load task with the given location, request and provider.
     * May return null if task not exists, for example already finished.
     */
    fun findWeatherTask(locationId: String, requestId: String, providerId: String?) : WeatherLoadTask? {
        Dispatcher.getMainThreadPool().check()
        // Linear scan that returns the first match; a null providerId matches only requests with a
        // null providerId.
        for (task in taskPool) {
            val request = task.request
            if (request.locationId != locationId) continue
            if (request.requestId != requestId) continue
            if (providerId != request.providerId) continue
            return task
        }
        return null
    }

    fun getDefaultProviderId(requestId: String) = when (requestId) {
        "current" -> CURRENT_PROVIDER_DEFAULT
        else -> FORECAST_PROVIDER_DEFAULT
    }

    /**
     * US forecast only. Default is NWS.
     */
    fun getUsaForecastProviderId(): String {
        Dispatcher.getMainThreadPool().check()
        return usaForecastProviderId
    }

    fun handleWeatherDownloadTaskFinish(task: WeatherDownloadTask) {
        // Order matters: cancelled tasks are ignored, invalid input skips the cache, and the
        // history is updated only after the cache.
        if (task.isCancelled) return
        if (!validateDownloadTaskInput(task)) return

        getCache().afterWeatherDownload(task)

        // history of successful auto requests
        val url = task.url
        val citem = UrlUtils.getParam(url, "citem")
        val urlParser = UrlParser
        val normalizedUrl = urlParser.removeParam(urlParser.normalize(url), "citem")
        if (task.isSuccess) {
            val item = ServerRequestHistoryItem()
            item.timestamp = TimeUtil.now()
            item.url = normalizedUrl
            item.citem = citem
            successfulServerRequestHistory.add(item)
        }
        else if (task.error != null) {
            val item = successfulServerRequestHistory.iterator()
            while (item.hasNext()) {
                val x = item.next()
                if (normalizedUrl == x.url) item.remove()
            }
        }
    }

    fun handleWeatherDownloadTaskStart(task: WeatherDownloadTask) {
        checkDuplicateAutoDownload(task.url)
    }

    fun handleWeatherTaskFinish(e: TaskFinishEvent) {
        Dispatcher.getMainThreadPool().check()
        val task = e.task as WeatherLoadTask
        // The task is removed before the cancel check, so cancelled tasks do not stay in the pool.
        val index = taskPool.indexOf(task)
        if (index != -1) {
            taskPool.removeAt(index)
        } else {
            Logger.warn("WeatherManager.onWeatherTaskFinish(), index not found")
        }
        if (task.isCancelled) return

        if (task.error != null) {
            Logger.info("WeatherManager.onWeatherTaskFinish(), error...\n" + task.error)
        }

        onWeatherTaskFinish.fire(e)
    }

    fun handleWeatherTaskLaunch(task: WeatherLoadTask) {
        Dispatcher.getMainThreadPool().check()
        taskPool.add(task)
        val event = TaskLaunchEvent(task)
        onNewTask.fire(event)
    }

    fun invalidate() {
        isInvalid = true
    }

    fun isClientDictatesProvider(requestId: String): Boolean {
        // Throws for an unknown requestId. Only an explicit or first-home provider counts; the
        // static default gives false.
        var providerId = getProviderId(requestId)
        if (null == providerId && firstHomeProviderIsDefault) {
            providerId = firstHomeWeatherProviders?.getProvider(requestId)
        }
        return null != providerId
    }

    fun readJson(jo: JsonObject?) {
        val id = JsonHelper.getString(jo, "currentProviderId")
        // An empty string is read as no explicit choice. readJson does not invalidate, so no
        // onChange fires.
        currentProviderId = if (id == "") null else id
        val fp = JsonHelper.getString(jo, "forecastProviderId")
        forecastProviderId = if (fp == "") null else fp

        firstHomeWeatherProviders = FirstHomeWeatherProviders.buildFromJson(this, JsonHelper.getObject(jo, "firstHomeProviders"))
    }

    /**
     * US forecast only. Default is NWS.
     */
    fun setUsaForecastProviderId(value: String) {
        Dispatcher.getMainThreadPool().check()
        // The same value returns early; a change fires onChange immediately.
        if (usaForecastProviderId == value) return
        usaForecastProviderId = value
        invalidate()
        apply()
    }

    fun writeJson(data: MutableMap<String, JsonElement>) {
        JsonHelper.putString(data, "currentProviderId", currentProviderId)
        JsonHelper.putString(data, "forecastProviderId", forecastProviderId)
        // The first-home block is written only when first-home providers exist.
        firstHomeWeatherProviders?.let {
            val firstHomeData = LinkedHashMap<String, JsonElement>()
            JsonHelper.putObject(data, "firstHomeProviders", JsonObject(firstHomeData))
            it.writeJson(firstHomeData)
        }
    }

}
