/*
 * Plain holder read by the view.
 */
package ui

/**
 * A "remind me later" checkbox: whether it is shown, whether it is checked, and its text.
 */
class ReminderState {
    var visible = false
    var text: String? = null

    /**
     * Starts unchecked; only setEnabled changes it.
     */
    private var enabled = false

    val isEnabled: Boolean
        get() = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
