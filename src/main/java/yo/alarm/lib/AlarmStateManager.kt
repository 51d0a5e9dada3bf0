package yo.alarm.lib

/**
 * The alarm clock's state machine settings: debug logging and where its analytics events go
 * (category, action, label).
 */
object AlarmStateManager {
    @JvmField
    var isDebug = false

    @JvmField
    var eventTracker: ((String, String, String) -> Unit)? = null

    @JvmStatic
    fun trackEvent(category: String, action: String, label: String) {
        eventTracker?.invoke(category, action, label)
    }
}
