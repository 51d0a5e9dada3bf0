/*
 * Keeps one analytics target and a map of user properties, both process-wide. logEvent merges the
 * two into the parameters it sends.
 */
package telemetry

import services.Analytics

/**
 * The process-wide analytics the host installs at start. User properties are kept and sent with
 * the events logged after they are set.
 */
object AnalyticsManager {
    private var analytics: Analytics? = null
    /**
     * Insertion order is kept, and setting a name again replaces its value.
     */
    private val userProperties = LinkedHashMap<String, String>()

    @JvmStatic
    fun setAnalytics(analytics: Analytics) {
        this.analytics = analytics
    }

    @JvmStatic
    fun setUserProperty(name: String, value: String) {
        userProperties[name] = value
    }

    @JvmStatic
    fun getUserProperty(name: String): String? = userProperties[name]

    /**
     * Logs the event with its properties and the user properties set so far; nothing is logged
     * before analytics is installed.
     */
    @JvmStatic
    fun logEvent(name: String, properties: Map<String, String>) {
        val target = analytics ?: return
        // A new map is built for each event, so the map that is sent is never the stored
        // properties themselves.
        val params = LinkedHashMap<String, String>(userProperties)
        // Event properties go in after user properties, so a shared name takes the event's value;
        // user plan=free with event plan=paid sends plan=paid.
        params.putAll(properties)
        target.logEvent(name, params)
    }
}
