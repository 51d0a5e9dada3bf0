/*
 * Creates its text field and countdown timer on the first start and keeps both for later starts.
 * The text setter writes to the text field only once it exists, and start copies the stored text
 * in. A tick of the timer runs finish, which hides the toast and takes it off its parent. dispose
 * removes the tick listener before the container is disposed.
 */
package mainwindow

import d8.CountdownTimer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import text.TextStyle
import textfield.TextField

/**
 * A short message on the main screen after a weather report. Whoever shows it adds it to the
 * screen and calls [start]; it takes itself off the screen when [duration] ms have passed.
 */
class ReportToast(private val duration: Long = DEFAULT_DURATION_MS) : DisplayObjectContainer() {
    /**
     * Null until the first start, so text set before then is only stored in the backing field.
     */
    private var textField: TextField? = null
    /**
     * Built on the first start from the toast's duration; tickListener is added to it once, at
     * that point.
     */
    private var timer: CountdownTimer? = null

    /**
     * Kept in a field so dispose removes the same listener instance that start added.
     */
    private val tickListener = EventListener<Event> { finish() }

    init {
        name = "reportToast"
    }

    var text: String = ""
        set(value) {
            field = value
            textField?.text = value
        }

    /**
     * False before the first start, because no timer exists yet.
     */
    fun isRunning(): Boolean = timer?.isRunning() == true

    /**
     * Shows the text; a toast started again shows its time over from now.
     */
    fun start() {
        val tf = textField ?: TextField(TextStyle(FONT_NAME, FONT_SIZE)).also {
            textField = it
            addChild(it)
        }
        tf.text = text
        // finish hides the toast, so a start after finish shows it again.
        visible = true
        val t = timer ?: CountdownTimer(duration, 1).also {
            timer = it
            it.onTick.add(tickListener)
        }
        // reset comes before start, so a toast that is still running counts its whole duration
        // again.
        t.reset()
        t.start()
    }

    /**
     * The text field and timer are kept, so the toast can be added back and started again.
     */
    private fun finish() {
        timer?.stop()
        visible = false
        parent?.removeChild(this)
    }

    override fun dispose() {
        // After this, timer is null and isRunning returns false.
        timer?.let {
            it.onTick.remove(tickListener)
            it.stop()
        }
        timer = null
        super.dispose()
    }

    private companion object {
        const val DEFAULT_DURATION_MS = 3000L
        const val FONT_NAME = "sans-serif"
        const val FONT_SIZE = 16
    }
}
