/*
 * Lets the controller show, hide, pause and resume a banner without knowing its network.
 */
package rs.lib.mp.ad

/**
 * A banner ad view of one ad network, as the banner controller drives it.
 */
interface AdBanner {
    var isVisible: Boolean

    fun pause()

    fun resume()
}
