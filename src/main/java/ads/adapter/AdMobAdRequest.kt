/*
 * Wraps a built AdMob AdRequest as an AdHolder; getAd returns it unchanged.
 */
package ads.adapter

import ads3.AdHolder
import com.google.android.gms.ads.AdRequest

class AdMobAdRequest(
    private val adRequest: AdRequest,
) : AdHolder {

    override fun getAd(): AdRequest {
        return adRequest
    }
}
