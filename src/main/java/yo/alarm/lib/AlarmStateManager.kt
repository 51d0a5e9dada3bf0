package yo.alarm.lib

import alarms.AlarmInstance
import android.content.Context
import android.content.Intent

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

    const val CHANGE_STATE_ACTION = "change_state"
    const val ALARM_STATE_EXTRA = "intent.extra.alarm.state"

    /**
     * The broadcast that moves [instance] to [state]; [tag] tells who asked for it.
     */
    @JvmStatic
    fun createStateChangeIntent(context: Context, tag: String, instance: AlarmInstance?, state: Int): Intent {
        val intent = Intent(CHANGE_STATE_ACTION)
        intent.setPackage(context.packageName)
        if (instance != null) {
            intent.data = instance.contentUri
        }
        intent.addCategory(tag)
        intent.putExtra(ALARM_STATE_EXTRA, state)
        return intent
    }
}
