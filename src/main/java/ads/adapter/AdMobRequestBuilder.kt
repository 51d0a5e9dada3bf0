/*
 * Builds AdMob requests as AdHolders from one AdRequest.Builder kept for the builder's whole life.
 * reset adds a network-extras bundle for AdMobAdapter with "npa" set to "1", and build wraps the
 * built request in AdMobAdRequest.
 */
package ads.adapter

import ads3.AdBuilder
import ads3.AdHolder
import android.os.Bundle
import geo.GeoLocation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

class AdMobRequestBuilder : AdBuilder {

    private val requestBuilder = AdRequest.Builder()

    override fun setLocation(location: GeoLocation) {
    }

    override fun reset() {
        val bundle = Bundle()
        bundle.putString("npa", "1")
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
    }

    override fun build(): AdHolder {
        return AdMobAdRequest(requestBuilder.build())
    }
}
