/*
 * Opens a link outside the app with an ACTION_VIEW intent, and reports the problem instead of
 * throwing when no app can handle it.
 */
package links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import report.ErrorReporter

object ExternalLinks {
    /**
     * Opens the link in the user's browser. A device with no app for it gets nothing but a report.
     */
    @JvmStatic
    fun openUrlExternally(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Only this exception is caught; any other exception from startActivity reaches the
            // caller.
            ErrorReporter.Log.report(e)
        }
    }
}
