/*
 * Returns HttpClientFactory's shared client, the same instance on every call.
 */
package download

import okhttp3.OkHttpClient

/**
 * Hands out the shared client of [HttpClientFactory].
 */
object HttpClientProvider {
    fun get(): OkHttpClient = HttpClientFactory.getClient()
}
