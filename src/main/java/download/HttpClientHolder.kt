/*
 * Holds a client given through setClient; before any is given, getClient returns
 * HttpClientFactory's shared client instead.
 */
package download

import okhttp3.OkHttpClient

/**
 * The OkHttp client the app's networking was set up with; the shared default until one is set.
 */
object HttpClientHolder {
    private var client: OkHttpClient? = null

    @JvmStatic
    fun getClient(): OkHttpClient = client ?: HttpClientFactory.getClient()

    @JvmStatic
    fun setClient(client: OkHttpClient) {
        this.client = client
    }
}
