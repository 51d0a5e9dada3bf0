/*
 * Performs a blocking GET in doRun and keeps both the raw text and the parsed tree. The Call is
 * stored so doCancel can abort the request mid-flight. Any exception from sending, reading or
 * parsing ends up as the task's error.
 */
package rs.lib.mp.json

import app.util.getDefaultSink
import download.HttpClientProvider
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import okhttp3.Call
import okhttp3.Request
import rs.lib.mp.RsError
import rs.lib.mp.task.Task

/**
 * Loads the JSON at [url] off the main thread; [json] holds the parsed response once the task is
 * done. A failed request, an HTTP error status or a body that is not JSON finishes with an error.
 */
open class JsonLoadTask(val url: String) : Task(getDefaultSink()) {
    var json: JsonElement? = null
        private set

    private var text: String? = null

    /**
     * The response when it is a JSON array; a response of another kind fails here.
     */
    val jsonArray: JsonArray
        get() = json as JsonArray

    @Volatile
    private var call: Call? = null

    override fun doRun() {
        val call = HttpClientProvider.get().newCall(Request.Builder().url(url).build())
        this.call = call
        try {
            call.execute().use { response ->
                val body = response.body?.string()
                // Kept before the status check, so debugGetData also shows the body of a failed
                // response.
                text = body
                if (!response.isSuccessful || body == null) {
                    error = RsError("loadError", "Error", "HTTP " + response.code + ", url=" + url)
                    return
                }
                // Any JSON kind is kept here, arrays and primitives included; malformed text
                // throws and is caught below.
                json = JsonUtil.parse(body)
            }
        } catch (e: Exception) {
            error = RsError("loadError", e, "url=$url")
        }
    }

    override fun doCancel() {
        call?.cancel()
    }

    /**
     * The response text as received, for error reports.
     */
    fun debugGetData(): String? = text
}
