/*
 * Wraps one ad source, looked up by the id, as an interstitial. load() builds a request from the
 * primary advertising access, optionally adding the selected location's coordinates, and hands it
 * to the lazily created source. The listener reports load failures through onLoadFinish, and on
 * close it dispatches onClosed and then starts another load. wasLoaded gates the state checks, so
 * reading isLoaded or isLoading before the first load() never creates the source.
 */
package yo.lib.mp.model.ad

import ads3.AdEventListener
import ads3.AdLoadEvent
import ads3.AdSource
import app.util.Logger
import geo.GeoLocation
import rs.lib.mp.event.EventDispatcher
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Manages the loading of Google Admob interstitial
 */
open class InterstitialOwner(private val id: String) {

    /**
     * True only once load() has been called and the source reports an available ad.
     */
    val isLoaded: Boolean
        get() = wasLoaded && interstitial.isAvailable

    val isLoading: Boolean
        get() = wasLoaded && interstitial.isLoading

    private var isReady = false
    private var isDisposing: Boolean = false
    protected var wasLoaded = false

    var onLoadFinish = EventDispatcher<AdLoadEvent?>()
    var onClosed = EventDispatcher<Any?>()

    /**
     * Once disposing is set, later load() calls return early; the source is touched here only if
     * it was already created.
     */
    fun dispose() {
        isDisposing = true
        if (wasLoaded) {
            interstitial.setRequest(null)
        }
    }

    /**
     * Created on first access, which also wires adListener into the source; checkNotNull throws if
     * no primary advertising is set.
     */
    protected val interstitial: AdSource by lazy {
        val ai = checkNotNull(YoAdvertisingAccess.INSTANCE.primaryAdvertising)
        val result = ai.getAdSource(id)
        result.setRequest(adListener)
        result
    }

    /**
     * Throws IllegalStateException if an ad is already available or a load is running; wasLoaded
     * is set first so that those checks consult the source.
     */
    fun load() {
        wasLoaded = true
        if (isDisposing) return

        val ai = checkNotNull(YoAdvertisingAccess.INSTANCE.primaryAdvertising)
        val builder = ai.getAdBuilder()
        if (isLoaded) throw IllegalStateException("Already loaded")
        if (isLoading) throw IllegalStateException("Loading is in progress")

        // Coordinates are added only when the remote flag is on and the selected id resolves to a
        // location; accuracy is fixed at 1000 m.
        val setLocation = YoModel.remoteConfig.getBoolean("ad_set_location")
        val locationInfo = YoModel.locationManager.selectedId.let { id -> YoModel.locationManager.resolveId(id) }.let(LocationInfoCollection::getOrNull)
        if (locationInfo != null) {
            val location = locationInfo.earthPosition
            if (setLocation) {
                val geoLocation = GeoLocation()
                geoLocation.latitude = location.latitude
                geoLocation.longitude = location.longitude
                geoLocation.accuracy = LOCATION_ACCURACY_IN_METERS
                builder.setLocation(geoLocation)
            }
        }
        // When personizedAdsAllowed is false, reset() is called on the builder before the request
        // is built.
        if (!YoModel.ad.personizedAdsAllowed) builder.reset()
        val request = builder.build()
        this.interstitial.setListener(request)
    }

    private val adListener = object: AdEventListener() {

        override fun onAdFailedToLoad(errorCode: Int, internalMessage: String) {
            Logger.w("Admob.interstitial.onAdFailedToLoad()")
            val event = AdLoadEvent()
            event.errorCode = errorCode
            onLoadFinish.dispatch(null)
        }

        override fun onAdLoaded() {
        }

        // The onClosed listeners run before the next load starts.
        override fun onAdClosed() {
            isReady = false
            onClosed.dispatch(null)

            load() // preload another ad right away
        }

        override fun onAdImpression() {
        }
    }

    companion object {
        private const val LOCATION_ACCURACY_IN_METERS = 1000f
    }
}
