/*
 * Opens the order screen from the given activity, passing reminder through to PlayActivity's
 * intent builder.
 */
package sale

import android.app.Activity
import billing.PlayActivity

/**
 * The sale offer: the order screen opened in sale mode. [reminder] lets the user ask to be
 * reminded of the offer later.
 */
object SalePromo {
    @JvmStatic
    fun show(activity: Activity, reminder: Boolean) {
        val intent = PlayActivity.getOrderYoPlusIntent(activity, 0, true, reminder)
        activity.startActivity(intent)
    }
}
