/*
 * Both methods pass through to one AdapterFactory owned by this instance: create looks a network
 * up by its id, and createPrimary asks for the default adapter.
 */
package ads

import ads.adapter.AdapterFactory
import ads3.AdManager

/**
 * Makes the ad networks the host installs in the free edition: AdMob is the primary one, the
 * others are asked for by their id ("myTarget", "yandex").
 */
class AdvertisingFactory {
    private val adapterFactory = AdapterFactory()

    /**
     * The network with the given id; null for an id the app has no network for.
     */
    fun create(id: String): AdManager? = adapterFactory.createAdapter(id)

    fun createPrimary(): AdManager = adapterFactory.getDefaultAdapter()
}
