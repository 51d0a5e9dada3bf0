/*
 * Copies each outgoing request with User-Agent set, replacing any value already there because
 * header() rather than addHeader() is used, then passes it on.
 */
package download

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request with the given User-Agent header.
 */
class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("User-Agent", userAgent)
            .build()
        return chain.proceed(request)
    }
}
