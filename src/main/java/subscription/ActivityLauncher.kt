/*
 * Builds the order screen's intent through PlayActivity in one of two modes. A purchase carries a
 * source, has sale mode off and is started for a result. The sale mode uses source 0 and is
 * started without a result. openSale only calls launchSubscription, and openPurchase,
 * launchPaywall and launch do the same thing, so those differ only by name.
 */
package subscription

import android.app.Activity
import android.content.Context
import android.content.Intent
import billing.PlayActivity

/**
 * Opens the screen where the full version is ordered.
 */
object ActivityLauncher {
    /**
     * The order screen for a purchase started at [source] (for the statistics).
     */
    @JvmStatic
    fun createSubscriptionIntent(context: Context, source: Int): Intent =
        PlayActivity.getOrderYoPlusIntent(context, source, false, false)

    /**
     * The order screen in sale mode; [reminder] tells it was opened by a sale reminder rather than
     * by the user. A context that is not an activity starts it in a new task.
     */
    @JvmStatic
    fun launchSubscription(context: Context, reminder: Boolean) {
        val intent = PlayActivity.getOrderYoPlusIntent(context, 0, true, reminder)
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun openSale(activity: Activity, reminder: Boolean) {
        launchSubscription(activity, reminder)
    }

    /**
     * The order screen for a purchase started at [source]; its result comes back to the activity
     * under [requestCode].
     */
    @JvmStatic
    fun openPurchase(activity: Activity, source: Int, requestCode: Int) {
        // The result arrives in the activity's onActivityResult under requestCode.
        activity.startActivityForResult(createSubscriptionIntent(activity, source), requestCode)
    }

    @JvmStatic
    fun launchPaywall(activity: Activity, source: Int, requestCode: Int) {
        openPurchase(activity, source, requestCode)
    }

    @JvmStatic
    fun launch(activity: Activity, source: Int, requestCode: Int) {
        openPurchase(activity, source, requestCode)
    }
}
