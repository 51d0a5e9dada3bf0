/*
 * Builds location server query URLs on a base URL that the caller passes. Free text is
 * form-encoded; limit and coordinates go in as they are.
 */
package yo.lib.mp.model.server

import java.net.URLEncoder
import yo.lib.mp.model.location.ServerLocationInfoRequest

/**
 * Request URLs of the location server, composed on the server URL the caller passes.
 */
object LocationServer {
    /**
     * The location server's URL: set from the app's server settings, and by tests to a local
     * server.
     */
    @JvmStatic
    var url: String? = null

    /**
     * [limit] caps the number of suggestions; [mode] tells the server who asks ("search", "tv").
     */
    @JvmStatic
    fun composeLocationSearchUrl(serverUrl: String, query: String, language: String, limit: Int, mode: String): String =
        "$serverUrl/search?query=${encode(query)}&lang=${encode(language)}&limit=$limit&mode=${encode(mode)}"

    /**
     * A request by id asks for that location; otherwise the location at the request's coordinates
     * is looked up.
     */
    @JvmStatic
    fun composeLocationInfoUrl(serverUrl: String, request: ServerLocationInfoRequest): String {
        val locationId = request.locationId
        // The id wins: coordinates are sent only when locationId is null.
        val where = if (locationId != null) {
            "id=" + encode(locationId)
        } else {
            "lat=" + request.latitude + "&lon=" + request.longitude
        }
        // background is always sent, as 1 or 0, and client_item only when the request has one. For
        // example, id L1 in the foreground gives "/info?id=L1&background=0" after the server URL.
        var url = "$serverUrl/info?$where&background=" + (if (request.isBackground) "1" else "0")
        request.clientItem?.let { url += "&client_item=" + encode(it) }
        return url
    }

    /**
     * Form encoding turns a space into "+", so "New York" is sent as "New+York".
     */
    private fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")
}
