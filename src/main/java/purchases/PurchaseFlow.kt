/*
 * Builds the purchase intent through PlayActivity, with both of its flags false. It then starts
 * that intent, so the outcome reaches the calling activity's onActivityResult.
 */
package purchases

import android.app.Activity
import billing.PlayActivity

/**
 * Starts the order of the full version: the purchase screen opens for a result, so the caller
 * learns how the order ended under [requestCode].
 */
object PurchaseFlow {
    /**
     * [source] tells where the order started, for the statistics.
     */
    @JvmStatic
    fun launch(activity: Activity, source: Int, requestCode: Int) {
        // source is passed into the intent unchanged.
        val intent = PlayActivity.getOrderYoPlusIntent(activity, source, false, false)
        activity.startActivityForResult(intent, requestCode)
    }
}
