/*
 * Builds one OkHttp client from OkHttpHelper's builder on first request and returns that same
 * client to every caller.
 */
package download

import okhttp3.OkHttpClient

/**
 * The app's shared OkHttp client, built on first use; its connection pool and threads serve all
 * downloads.
 */
object HttpClientFactory {
    private val sharedClient: OkHttpClient by lazy { OkHttpHelper.createClient().build() }

    @JvmStatic
    fun getClient(): OkHttpClient = sharedClient
}
