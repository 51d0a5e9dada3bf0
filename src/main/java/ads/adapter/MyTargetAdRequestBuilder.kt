/*
 * Keeps one personalization flag for all the requests it builds; each build makes a new request
 * carrying the flag's value at that moment.
 */
package ads.adapter

import ads3.AdBuilder
import ads3.AdHolder
import geo.GeoLocation

/**
 * Builds myTarget requests; requests are personalized until reset() is called.
 */
class MyTargetAdRequestBuilder : AdBuilder {
    private var personalized = true

    /**
     * The myTarget SDK reads the device location itself, so the given location is not passed on.
     */
    override fun setLocation(location: GeoLocation) {
    }

    /**
     * Called when personalized ads are not allowed: the requests built after it are non-personalized.
     */
    override fun reset() {
        // Nothing in this class sets the flag back to true, so after reset every later request
        // from this builder is non-personalized.
        personalized = false
    }

    override fun build(): AdHolder = MyTargetAdRequest(personalized)
}
