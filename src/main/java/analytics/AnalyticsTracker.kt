/*
 * Writes each event name and its parameter map to the log at info level.
 */
package analytics

import android.util.Log

/**
 * Records analytics events. There is no analytics service here: events go to the log.
 */
object AnalyticsTracker {
    fun logEvent(name: String, params: Map<String?, String?>) {
        Log.i("analytics", "$name $params")
    }
}
