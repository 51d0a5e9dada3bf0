/*
 * Fits a simple load-and-show interstitial to the AdSource interface: isAvailable reports ready,
 * setListener(request) starts a load with that request, and setRequest(listener) stores the
 * listener. Implementers supply only listener, ready, load and show.
 */
package ads.core

import android.app.Activity
import ads3.AdEventListener
import ads3.AdHolder
import ads3.AdSource

/**
 * An interstitial ad of one network: loaded from a request, shown full screen once ready. Its
 * events go to [listener].
 */
interface InterstitialAdSource : AdSource {
    var listener: AdEventListener?

    /**
     * True from a successful load until the ad is shown.
     */
    val ready: Boolean

    fun load(request: AdHolder)

    fun show(activity: Activity)

    override fun isAvailable(): Boolean = ready

    override fun setListener(request: AdHolder) {
        load(request)
    }

    override fun setRequest(listener: AdEventListener?) {
        this.listener = listener
    }
}
