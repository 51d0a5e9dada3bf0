/*
 * Performs one blocking OkHttp call inside the task's run and publishes headers, content type and
 * body through volatile fields that other threads read afterwards. Subclasses shape the request by
 * overriding createRequestBody, and doCancel aborts the stored call. IO and runtime failures are
 * recorded in error rather than thrown.
 */
package download

import i18n.Localizer
import java.io.IOException
import java.util.TreeMap
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rs.lib.mp.RsError
import rs.lib.mp.net.HttpError
import rs.lib.mp.task.NetTask

/**
 * Loads [url] into memory, off the starting thread. The response's headers, content type and body
 * are kept, and the body goes to [dataProcessor] before the task finishes. A [postText] is sent as
 * a POST. An HTTP error status finishes the task with an [HttpError] and no body.
 */
open class HttpTask(val url: String, private val postText: String? = null) : NetTask() {
    var dataProcessor: DataProcessor? = null

    /**
     * Header names are matched without regard to case.
     */
    @Volatile
    var responseHeaders: Map<String, String>? = null
        private set

    /**
     * The response's media type, with an "application/" top type left out: "application/json"
     * reads "json", "image/png" stays "image/png".
     */
    @Volatile
    var contentType: String? = null
        private set

    @Volatile
    var responseBody: ByteArray? = null
        private set

    val headers: Map<String, String>
        get() = responseHeaders ?: emptyMap()

    @Volatile
    private var call: Call? = null

    protected open fun createRequestBody(): RequestBody? = postText?.toRequestBody("text/plain; charset=utf-8".toMediaType())

    override fun doRun() {
        responseBody = null
        // The lock is checked before any request is built, so while it is locked no connection is
        // opened and the task ends with an error.
        if (InternetLock.isLocked()) {
            error = RsError("internetAccessLocked", Localizer.get("Update error"), "InternetLock activated")
            return
        }
        val builder = Request.Builder().url(url)
        createRequestBody()?.let { builder.post(it) }
        val call = HttpClientFactory.getClient().newCall(builder.build())
        // Stored before execute blocks, so doCancel on another thread can abort the call while it
        // waits.
        this.call = call
        try {
            call.execute().use { response ->
                val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
                response.headers.forEach { (name, value) -> headers[name] = value }
                responseHeaders = headers
                // Example: "application/json; charset=utf-8" is cut at ';' to "application/json",
                // trimmed, then reduced to "json".
                contentType = response.header("Content-Type")?.substringBefore(';')?.trim()?.removePrefix("application/")
                if (!response.isSuccessful) {
                    error = HttpError(response.code, "HTTP ${response.code}, url=$url")
                    return
                }
                val data = response.body?.bytes() ?: ByteArray(0)
                // The processor sees the bytes before responseBody is set; if it throws a
                // RuntimeException, the catch below records the error and responseBody stays null.
                dataProcessor?.process(data)
                responseBody = data
            }
        } catch (e: IOException) {
            // A cancelled call also ends here, since OkHttp reports cancellation as an
            // IOException.
            error = RsError("loadError", e, Localizer.get("Network error")).also { it.internalMessage = "url=$url" }
        } catch (e: RuntimeException) {
            error = RsError("loadError", e, Localizer.get("Error")).also { it.internalMessage = "url=$url, $e" }
        }
    }

    override fun doCancel() {
        call?.cancel()
    }
}
