/*
 * Extends the rewarded ad loader with show, which presents a loaded ad over the given activity and
 * reports through the callback.
 */
package ads.core

import android.app.Activity
import ads3.AdCallback
import ads3.RewardedAdLoader2

/**
 * A rewarded ad that can be shown full screen once loaded; the callback hears it shown, rewarded
 * and closed.
 */
interface RewardedAdSource : RewardedAdLoader2 {
    fun show(activity: Activity, callback: AdCallback)
}
