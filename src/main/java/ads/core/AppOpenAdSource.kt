/*
 * Contract for app open ads, with the unit id as a mutable property. Load and show report through
 * separate abstract callback classes. A show callback must implement only onAdClosed; opened and
 * failed-to-show default to doing nothing.
 */
package ads.core

import android.app.Activity
import ads3.AdHolder

/**
 * An app open ad: loaded from a request for [adUnitId], shown over the app when it comes to the
 * front.
 */
interface AppOpenAdSource {
    var adUnitId: String

    fun isReady(): Boolean

    fun load(request: AdHolder, callback: AppOpenLoadCallback)

    fun show(activity: Activity, callback: AppOpenShowCallback)

    abstract class AppOpenLoadCallback {
        abstract fun onAdLoaded()

        abstract fun onAdFailedToLoad(errorCode: Int)
    }

    abstract class AppOpenShowCallback {
        abstract fun onAdClosed()

        open fun onAdOpened() {
        }

        open fun onFailedToShow(errorCode: Int) {
        }
    }
}
