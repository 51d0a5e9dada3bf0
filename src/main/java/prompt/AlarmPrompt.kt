/*
 * A control holding two answer buttons that feed one result. open resets the result and shows the
 * prompt; a button tap calls finish, which records the answer, hides the prompt and dispatches
 * onFinish. isOpen guards against opening twice. updateLayout lays the buttons out in a row and
 * centres the prompt in its parent control.
 */
package prompt

import i18n.Localizer
import p7.Control
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Rectangle2
import ui.Button

/**
 * The prompt shown over the landscape while an alarm rings: hidden until [open], then two buttons,
 * Snooze and Dismiss, in the middle of the screen. A tap finishes it with [result]:
 * [RESULT_SNOOZE] or [RESULT_DISMISS], and [onFinish] tells its listeners.
 */
class AlarmPrompt : Control() {
    @JvmField
    val onFinish = Signal<Any?>()

    @JvmField
    var result = RESULT_NONE

    val snoozeButton: Button = AnswerButton("Snooze", RESULT_SNOOZE)

    val dismissButton: Button = AnswerButton("Dismiss", RESULT_DISMISS)

    var isOpen = false
        private set

    init {
        name = "alarmPrompt"
        // Stays hidden until open shows it.
        visible = false
        addChild(snoozeButton)
        addChild(dismissButton)
    }

    fun open() {
        // Opening an open prompt throws IllegalStateException.
        check(!isOpen) { "Alarm prompt is already open" }
        // Cleared so that a result from an earlier ring is not kept.
        result = RESULT_NONE
        isOpen = true
        visible = true
        requestLayout()
    }

    fun close() {
        isOpen = false
        visible = false
    }

    /**
     * The user's answer: the prompt closes and its listeners are told.
     */
    fun finish(result: Int) {
        this.result = result
        // Closed before dispatch, so listeners see a closed prompt with the answer already set.
        close()
        onFinish.dispatch(this)
    }

    /**
     * The buttons side by side, their labels measured as they show, each taking taps over its
     * whole box; the prompt centres itself on the screen.
     */
    override fun updateLayout() {
        var x = 0f
        for (button in listOf(snoozeButton, dismissButton)) {
            // The label body is validated first, so its measured width is current for the width
            // check below.
            button.getBody().validate()
            button.validate()
            button.x = x
            // A label wider than its button widens the hit box and the spacing.
            val width = maxOf(button.width, button.getBody().width)
            button.hitRect = Rectangle2(0f, 0f, width, button.height)
            x += width + GAP
        }
        // The trailing gap is removed. Buttons 100 and 120 wide give x = 252, so the width is 236.
        // The height is taken from Snooze.
        applySize(x - GAP, snoozeButton.height, false)
        // Without a parent control, the prompt keeps its position and is not centred.
        val screen = parent as? Control ?: return
        this.x = (screen.width - width) / 2
        y = (screen.height - height) / 2
    }

    private inner class AnswerButton(private val text: String, private val answer: Int) : Button() {
        init {
            name = "action-button"
        }

        /**
         * The label is made on the stage, where the texts' font manager is.
         */
        override fun doStageAdded() {
            super.doStageAdded()
            // Marks the button's content for rebuilding before the label text changes.
            invalidateContent()
            getBody().setText(Localizer.translate(text))
        }

        override fun onClick() {
            finish(answer)
        }
    }

    companion object {
        const val RESULT_NONE = 0
        const val RESULT_SNOOZE = 1
        const val RESULT_DISMISS = 2
        private const val GAP = 16f
    }
}
