/*
 * send builds a form body, posts it to serverUrl or to the default address, and enqueues the call
 * asynchronously. Both outcomes go through Request.finish, which posts to the main thread and
 * calls onResult unless the request was cancelled. All requests of one sender share onResult,
 * which is read only when the posted block runs.
 */
package hi

import app.util.Logger
import app.util.getMainThreadPool
import download.HttpClientFactory
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Response
import yo.lib.mp.model.YoModel

/**
 * Uploads observed weather to the weather server as a form POST. The result callback runs on the
 * main thread with true when the server accepted the report.
 */
class WeatherSender {
    private var onResult: ((Boolean) -> Unit)? = null

    fun setOnResult(callback: (Boolean) -> Unit) {
        onResult = callback
    }

    /**
     * Starts the upload of [params] and returns the running request.
     */
    fun send(params: Map<String, String>): Request {
        val body = FormBody.Builder()
        // Each map entry becomes one form field, and FormBody encodes the names and values.
        params.forEach { (name, value) -> body.add(name, value) }
        val url = serverUrl ?: "https://${YoModel.rootDomain}/weather/report"
        val call = HttpClientFactory.getClient().newCall(okhttp3.Request.Builder().url(url).post(body.build()).build())
        val request = Request(call)
        // OkHttp runs these callbacks on its own threads, not on the main one, which is why finish
        // posts the result.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.w("WeatherSender", "send failed, $e")
                request.finish(false)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. isSuccessful is true for status codes 200 to 299.
                response.use { request.finish(it.isSuccessful) }
            }
        })
        return request
    }

    inner class Request internal constructor(private val call: Call) {
        /**
         * Set by cancel and read in the posted block, which may be on different threads; Volatile
         * makes the write visible to the reader.
         */
        @Volatile
        private var isCancelled = false

        /**
         * Aborts the upload; the result callback is not called afterwards.
         */
        fun cancel() {
            isCancelled = true
            // Cancelling a pending call makes OkHttp report a failure, which reaches finish(false)
            // and is then silenced by the flag.
            call.cancel()
        }

        internal fun finish(success: Boolean) {
            getMainThreadPool().post {
                // The flag is checked when the posted block runs, not when finish is called. So a
                // cancel that comes before the main thread reaches the block still stops the
                // callback.
                if (!isCancelled) onResult?.invoke(success)
            }
        }
    }

    companion object {
        /**
         * The report upload address; when null it is made from the server root domain.
         */
        @JvmStatic
        var serverUrl: String? = null
    }
}
