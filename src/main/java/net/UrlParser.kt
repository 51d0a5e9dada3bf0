/*
 * Url helpers built on OkHttp's HttpUrl parser. Any input the parser cannot read as an http or
 * https url is returned unchanged.
 */
package net

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Rewrites http(s) urls; a text that is not such a url is returned unchanged.
 */
object UrlParser {
    /**
     * The url in one canonical form, so that equal requests compare equal: scheme and host in lower
     * case, default port dropped, query parameters sorted by name.
     */
    fun normalize(url: String): String {
        val httpUrl = url.toHttpUrlOrNull() ?: return url
        // Drops the whole query, then adds it back below in name order, with each name's values
        // kept in their original order. For example, ?b=2&a=1&a=0 becomes ?a=1&a=0&b=2.
        val builder = httpUrl.newBuilder().query(null)
        val names = httpUrl.queryParameterNames.sorted()
        for (name in names) {
            for (value in httpUrl.queryParameterValues(name)) {
                builder.addQueryParameter(name, value)
            }
        }
        return builder.build().toString()
    }

    /**
     * The url without the query parameter [name].
     */
    fun removeParam(url: String, name: String): String {
        val httpUrl: HttpUrl = url.toHttpUrlOrNull() ?: return url
        return httpUrl.newBuilder().removeAllQueryParameters(name).build().toString()
    }
}
