/*
 * Holds a process-wide ringing flag; Volatile makes each change visible at once to threads that
 * read it.
 */
package yo.alarm.lib

object AlarmService {
    @JvmField
    var isDebug = false

    /**
     * Set by the service while an alarm rings.
     */
    @Volatile
    private var running = false

    @JvmStatic
    fun isRunning(): Boolean = running

    @JvmStatic
    fun setRunning(value: Boolean) {
        running = value
    }
}
