/*
 * Shared base for network banners. The app configures a banner through the setters, starts it with
 * load, receives its events through setListener and ends it with destroy. Subclasses must also
 * implement the visibility, pause and resume members that come from AdBanner.
 */
package ads.core

import android.view.View
import ads3.AdEventListener
import ads3.AdHolder
import ads3.BannerSize
import rs.lib.mp.ad.AdBanner

/**
 * A banner of one ad network, as a view the app places in its layout.
 *
 * @param defaultUnitId the network id that AdMob unit ids are resolved for
 */
abstract class BannerAdBase(val defaultUnitId: String) : AdBanner {
    abstract val view: View

    abstract fun load(request: AdHolder)

    abstract fun setListener(listener: AdEventListener?)

    abstract fun setBannerSize(size: BannerSize?)

    abstract fun setAdUnitId(value: String)

    abstract fun setId(id: Int)

    abstract override var isVisible: Boolean

    /**
     * The mediation adapter that served the current ad, or null.
     */
    open fun getMediationAdapterClassName(): String? = null

    abstract override fun pause()

    abstract override fun resume()

    abstract fun destroy()
}
