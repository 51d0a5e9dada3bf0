/*
 * Describes one weather request. createUrl turns it into a URL, and WeatherDownloadTask calls it
 * once when the task is made.
 */
package yo.lib.mp.model.weather

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * A request for the weather of a location: [requestId] is "current", "forecast" or "nowcasting";
 * a null [providerId] leaves the provider to the server. [serverUrl] is the weather service the
 * request goes to.
 */
class WeatherRequest(val locationId: String, val requestId: String, private val serverUrl: String) {
    var providerId: String? = null

    /**
     * Sent as "citem": what on the client asked for the weather.
     */
    var clientItem: String? = null

    /**
     * Set when the user asked for the update.
     */
    var manual = false

    /**
     * Set when the app asks while in the background.
     */
    var background = false

    /**
     * How long the download waits before it starts, ms.
     */
    var downloadDelay = 0L

    fun createUrl(): String {
        // toHttpUrl throws IllegalArgumentException when serverUrl is not an http or https URL.
        // The builder encodes every added parameter.
        val builder = serverUrl.toHttpUrl().newBuilder()
            .addQueryParameter("request", requestId)
            .addQueryParameter("location", locationId)
        providerId?.let { builder.addQueryParameter("provider", it) }
        clientItem?.let { builder.addQueryParameter("citem", it) }
        // Flags are added only when true. requestId "current", location "L1", provider "metar" and
        // manual give "?request=current&location=L1&provider=metar&manual=true".
        if (manual) builder.addQueryParameter("manual", "true")
        if (background) builder.addQueryParameter("background", "true")
        return builder.build().toString()
    }
}
