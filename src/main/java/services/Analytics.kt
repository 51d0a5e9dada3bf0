/*
 * Forwards events to AnalyticsTracker through one shared instance; track is the same call as
 * logEvent.
 */
package services

import analytics.AnalyticsTracker

/**
 * Logs app events with their properties through the analytics tracker.
 */
class Analytics {
    fun logEvent(name: String, params: Map<String, String>?) {
        // A null params map sends the event with an empty map. Otherwise entries are copied in the
        // order params iterates them.
        val map: MutableMap<String?, String?> = LinkedHashMap()
        params?.let { map.putAll(it) }
        AnalyticsTracker.logEvent(name, map)
    }

    fun track(name: String, params: Map<String, String>?) = logEvent(name, params)

    companion object {
        @JvmStatic
        val instance = Analytics()
    }
}
