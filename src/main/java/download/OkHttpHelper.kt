/*
 * Builds preconfigured OkHttp client builders and fetches a URI as an input stream. createClient
 * applies shared timeouts and a user agent and can add header logging in debug builds. fetchStream
 * uses the shared client from HttpClientProvider and returns null when the network is marked
 * blocked, when the response fails, or when a URL or I/O error occurs.
 */
package download

import android.net.Uri
import c8.AppInfo
import app.util.Analytics
import app.util.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

internal object OkHttpHelper {

    @JvmStatic
    fun createClient(log: Boolean = true): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(NetworkTimeouts.connectTimeout, TimeUnit.MILLISECONDS)
            .callTimeout(NetworkTimeouts.callTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(NetworkTimeouts.readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(NetworkTimeouts.writeTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor(UserAgentInterceptor("YoWindow ${AppInfo.getVersionName()} Android"))
        if (log) {
            val logging = HttpLoggingInterceptor()
            // With log true in a release build the interceptor is still added, but at level NONE
            // it logs nothing.
            logging.level = if (Analytics.debug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(logging)
        }
        return builder
    }

    private fun log(format: String, vararg args: Any?) {
        Logger.i(String.format("OkHttpUtil: $format", *args))
    }

    fun fetchStream(uri: Uri): InputStream? {
        log("fromOKHttp: uri=%s", uri)
        var stream: InputStream? = null
        try {
            val client = HttpClientProvider.get()
            val request = Request.Builder()
                .url(URL(uri.toString()))
                .build()
            // The blocked check runs after the URL is parsed, so a malformed URI is caught and
            // logged even while the network is blocked.
            if (NetworkState.isBlocked()) return null
            val response = client.newCall(request).execute()
            if (response == null) {
                log("fromOKHttp: response null")
                return null
            }
            if (!response.isSuccessful) {
                log("fromOKHttp: response code=%d, success=%b", response.code, response.isSuccessful)
                return null
            }
            // The stream stays open and belongs to the caller, who must close it to release the
            // response.
            stream = response.body!!.byteStream()
        } catch (e: MalformedURLException) {
            // Both caught errors are logged and leave the stream null, so callers see them the
            // same way as a failed response.
            Logger.error(e)
        } catch (e: IOException) {
            Logger.error(e)
        }
        return stream
    }
}
