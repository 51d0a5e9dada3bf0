/*
 * Asks the package manager whether any activity handles the intent, so a caller can check before
 * launching it.
 */
package i6

import android.app.Activity
import android.content.Intent

object IntentUtils {
    /**
     * True when some activity on the device handles the intent.
     */
    fun canResolve(activity: Activity, intent: Intent): Boolean = intent.resolveActivity(activity.packageManager) != null
}
