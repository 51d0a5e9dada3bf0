/*
 * Runs one HTTP GET for a WeatherRequest and keeps the parsed JSON object, or sets error. The
 * request's delay and the InternetLock check come first; then an OkHttp call runs, and its body
 * must be a successful response holding a JSON object. doStart and doFinish report the task to
 * WeatherManager, and doCancel aborts the call in flight.
 */
package yo.lib.mp.model.weather

import download.HttpClientFactory
import download.InternetLock
import i18n.Localizer
import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.Call
import okhttp3.Request
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

/**
 * Downloads the weather JSON for [request] from the weather server; [json] is the answer once the
 * task succeeds. WeatherManager hears of the start and the finish.
 */
class WeatherDownloadTask(val request: WeatherRequest) : Task() {
    /**
     * Built once at construction, so later changes to the request do not reach the URL.
     */
    val url: String = request.createUrl()

    var json: JsonElement? = null
        private set

    @Volatile
    private var data: String? = null

    /**
     * Volatile, so a cancel from another thread sees the call set in doRun. Cancelling makes
     * execute() end with an IOException, which is handled below as a load error.
     */
    @Volatile
    private var call: Call? = null

    /**
     * The response text as it came, for error reports.
     */
    fun debugGetData(): String? = data

    override fun doStart() {
        // WeatherManager hears of the start before the run begins.
        WeatherManager.handleWeatherDownloadTaskStart(this)
        super.doStart()
    }

    override fun doRun() {
        // The delay runs before the lock check, so a lock set during the wait still stops the
        // download.
        if (request.downloadDelay > 0) Thread.sleep(request.downloadDelay)
        if (InternetLock.isLocked()) {
            error = RsError("internetAccessLocked", Localizer.get("Update error"), "InternetLock activated")
            return
        }
        val call = HttpClientFactory.getClient().newCall(Request.Builder().url(url).build())
        this.call = call
        try {
            call.execute().use { response ->
                val text = response.body?.string()
                // Stored before the checks, so a failed response's body is still available for
                // reports.
                data = text
                if (!response.isSuccessful || text == null) {
                    error = RsError("loadError", Localizer.get("Network error"), "HTTP ${response.code}, url=$url")
                    return
                }
                val element = JsonUtil.parse(text)
                if (element !is JsonObject) {
                    error = RsError("loadError", Localizer.get("Network error"), "no JSON object, url=$url")
                    return
                }
                json = element
            }
        } catch (e: IOException) {
            // Network failures and a cancelled call end here.
            error = RsError("loadError", e, Localizer.get("Network error")).also { it.internalMessage = "url=$url" }
        } catch (e: SerializationException) {
            error = RsError("loadError", e, Localizer.get("Network error")).also { it.internalMessage = "url=$url" }
        }
    }

    override fun doCancel() {
        call?.cancel()
    }

    override fun doFinish(e: TaskEvent) {
        WeatherManager.handleWeatherDownloadTaskFinish(this)
    }
}
