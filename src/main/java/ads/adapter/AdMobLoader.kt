/*
 * Adapts a built Google AdLoader to AdLoader2: isLoading reports the loader's state, and
 * setListener starts a load with the holder's AdRequest.
 */
package ads.adapter

import ads3.AdHolder
import ads3.AdLoader2
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest

class AdMobLoader(private val loader: AdLoader) : AdLoader2 {
    override fun isLoading(): Boolean = loader.isLoading

    override fun setListener(request: AdHolder) {
        loader.loadAd(request.ad as AdRequest)
    }
}
