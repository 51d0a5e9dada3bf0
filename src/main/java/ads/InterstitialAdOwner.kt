/*
 * Shows this owner's interstitial on the given activity. It throws IllegalStateException when
 * wasLoaded is false.
 */
package ads

import android.app.Activity
import ads.core.InterstitialAdSource
import app.util.Logger
import yo.lib.mp.model.ad.InterstitialOwner

class InterstitialAdOwner(id: String) : InterstitialOwner(id) {
    fun showInterstitial(activity: Activity) {
        check(wasLoaded) { "interstitial is null, InterstitialOwner disposed" }
        // Unavailability only logs a warning, and show is still called below.
        if (!interstitial.isAvailable) {
            Logger.warning("Interstitial is not loaded yet")
        }
        (interstitial as InterstitialAdSource?)!!.show(activity)
    }
}
