/*
 * Casts the shared advertising access object to AdProvider for this package's callers.
 */
package ads

import ads.core.AdProvider
import yo.lib.mp.model.ad.YoAdvertisingAccess

object AdsProvider {
    @JvmStatic
    fun getAdvertising(): AdProvider {
        return YoAdvertisingAccess.getAdvertising() as AdProvider
    }
}
