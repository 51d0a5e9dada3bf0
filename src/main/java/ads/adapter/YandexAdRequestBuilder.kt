/*
 * Builds Yandex ad requests: setLocation writes into one shared AdRequest.Builder, and build wraps
 * the result in YandexAdRequest.
 */
package ads.adapter

import ads3.AdBuilder
import ads3.AdHolder
import com.yandex.mobile.ads.common.AdRequest
import convert.Converters
import geo.GeoLocation

class YandexAdRequestBuilder : AdBuilder {
    private val builder = AdRequest.Builder()

    /**
     * Each build uses the builder's current state; reset leaves that state unchanged, so a
     * location set earlier stays in later requests.
     */
    override fun build(): AdHolder {
        val request = builder.build()
        return YandexAdRequest(request)
    }

    /**
     * Sets the request location.
     */
    override fun setLocation(location: GeoLocation) {
        // The GeoLocation is converted with Converters.location before it is set.
        builder.setLocation(Converters.location(location))
    }

    override fun reset() {
    }
}
