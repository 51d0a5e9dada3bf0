/*
 * getAd returns the request itself, so the holder and the request are one object and the banner
 * can cast it back.
 */
package ads.adapter

import ads3.AdHolder

/**
 * A myTarget request: the SDK takes no request object, only the user's consent to personalized ads,
 * which the banner hands to the SDK before it loads.
 */
class MyTargetAdRequest(val personalized: Boolean) : AdHolder {
    override fun getAd(): MyTargetAdRequest = this
}
