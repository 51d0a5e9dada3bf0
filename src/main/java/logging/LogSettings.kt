/*
 * Holds a process-wide switch for debug logging that only setEnabled can change.
 */
package logging

/**
 * Whether the app's debug logging is on; the host turns it on for debug and test runs.
 */
object LogSettings {
    @JvmStatic
    var isEnabled = false
        private set

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}
