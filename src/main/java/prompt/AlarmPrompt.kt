package prompt

import rs.lib.mp.event.Signal

/**
 * The prompt shown over the landscape while an alarm rings. It finishes with [result]:
 * [RESULT_SNOOZE] or [RESULT_DISMISS], and [onFinish] tells its listeners.
 */
class AlarmPrompt {
    @JvmField
    val onFinish = Signal<Any?>()

    @JvmField
    var result = RESULT_NONE

    var isOpen = false
        private set

    fun open() {
        check(!isOpen) { "Alarm prompt is already open" }
        result = RESULT_NONE
        isOpen = true
    }

    fun close() {
        isOpen = false
    }

    /**
     * The user's answer: the prompt closes and its listeners are told.
     */
    fun finish(result: Int) {
        this.result = result
        close()
        onFinish.dispatch(this)
    }

    companion object {
        const val RESULT_NONE = 0
        const val RESULT_SNOOZE = 1
        const val RESULT_DISMISS = 2
    }
}
