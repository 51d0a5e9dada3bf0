/*
 * Sends one HTTP request through the client from HttpClientFactory and keeps the response only
 * when it parses to a JSON object. doRun checks the internet lock, builds a GET or, when a body
 * was given, a POST, and stores the Call so doCancel can abort it. It then reads and parses the
 * response, and each failure sets error and leaves json null. The three getters all read that same
 * field, so they return null until doRun has succeeded.
 */
package rs.lib.mp.json

import download.HttpClientFactory
import download.InternetLock
import i18n.Localizer
import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rs.lib.mp.RsError
import rs.lib.mp.net.HttpError
import rs.lib.mp.task.NetTask

/**
 * Downloads a JSON object from [url]. An HTTP error status finishes the task with an [HttpError];
 * [manual] tells that the user asked for the load. Made with a request body, the task POSTs it as
 * JSON.
 */
class JsonDownloadTask(val url: String, val manual: Boolean) : NetTask() {
    private var requestBody: JsonObject? = null

    /**
     * Tasks made this way are never manual.
     */
    constructor(url: String, requestBody: JsonObject) : this(url, false) {
        this.requestBody = requestBody
    }

    /**
     * Volatile, since the getters may read it on another thread than the one that ran doRun.
     */
    @Volatile
    private var json: JsonObject? = null

    @Volatile
    private var call: Call? = null

    /**
     * The downloaded object once the task succeeded.
     */
    fun getJsonObject(): JsonObject? = json

    /**
     * The answer to the request once the task succeeded.
     */
    fun getResponseJson(): JsonElement? = json

    fun getJson(): JsonElement? = json

    override fun doRun() {
        // With the lock on, no request is sent at all.
        if (InternetLock.isLocked()) {
            error = RsError("internetAccessLocked", Localizer.get("Update error"), "InternetLock activated")
            return
        }
        val builder = Request.Builder().url(url)
        requestBody?.let { builder.post(JsonUtil.stringify(it).toRequestBody("application/json; charset=utf-8".toMediaType())) }
        val call = HttpClientFactory.getClient().newCall(builder.build())
        // Stored before execute so that a cancel during the blocking call reaches it; OkHttp then
        // makes execute throw an IOException, which is caught below.
        this.call = call
        try {
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    error = HttpError(response.code, "HTTP ${response.code}, url=$url")
                    return
                }
                // A missing body, or JSON that is an array or a primitive, fails the check below.
                val element = response.body?.string()?.let { JsonUtil.parse(it) }
                if (element !is JsonObject) {
                    error = RsError("loadError", Localizer.get("Network error"), "no JSON object, url=$url")
                    return
                }
                json = element
            }
        } catch (e: IOException) {
            error = RsError("loadError", e, Localizer.get("Network error")).also { it.internalMessage = "url=$url" }
        } catch (e: SerializationException) {
            error = RsError("loadError", e, Localizer.get("Network error")).also { it.internalMessage = "url=$url" }
        }
    }

    override fun doCancel() {
        call?.cancel()
    }
}
