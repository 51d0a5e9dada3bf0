/*
 * Saves each successful weather download as a JSON file in one folder and hands back records for
 * those files. The download's JSON is converted to an object, and the write runs in a task that is
 * announced through onSaveTaskLaunch before it starts. getRecord and the save both name the file
 * through getFile, so they always agree on it.
 */
package yo.lib.mp.model.weather.cache

import convert.JsonConverter
import rs.lib.mp.event.Signal
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.TaskEvent
import java.io.File
import java.net.URLEncoder
import yo.lib.mp.model.weather.WeatherDownloadTask
import yo.lib.mp.model.weather.WeatherRequest

/**
 * Keeps the downloaded weather in the folder [path], one JSON file per location, request and
 * provider.
 */
class WeatherCache(val path: String) {
    /**
     * Dispatched with each record save as it is launched.
     */
    val onSaveTaskLaunch = Signal<TaskEvent>()

    /**
     * Set when the user's reported weather changed and the records have not taken it in yet.
     */
    var isUserWeatherPending = false
        private set

    fun userWeatherPending() {
        isUserWeatherPending = true
    }

    /**
     * Stores the answer of a successful download; a failed one leaves the record as it was.
     */
    fun afterWeatherDownload(task: WeatherDownloadTask) {
        if (!task.isSuccess) return
        // A success that carries no JSON throws here, so no record is written.
        val jo = JsonConverter.toJsonObject(checkNotNull(task.json))
        val file = getFile(task.request)
        val saveTask = CallbackTask {
            file.parentFile?.mkdirs()
            file.writeText(jo.toString())
        }
        onSaveTaskLaunch.dispatch(TaskEvent(saveTask, "launch"))
        saveTask.start()
    }

    /**
     * The stored answer for [request]; null when nothing is stored unless [create] asks for an
     * empty record.
     */
    fun getRecord(request: WeatherRequest, create: Boolean): WeatherCacheRecord? {
        val file = getFile(request)
        if (!file.exists() && !create) return null
        return WeatherCacheRecord(request.providerId, file)
    }

    internal fun getFile(request: WeatherRequest): File {
        // Each part is URL-encoded so it stays within one file name; location "a b", request
        // "current" and no provider give "a+b_current_default.json".
        val name = listOf(request.locationId, request.requestId, request.providerId ?: "default")
            .joinToString("_") { URLEncoder.encode(it, "UTF-8") }
        return File(path, "$name.json")
    }
}
