/*
 * Tracks a single landscape load task. load replaces and cancels the current task, the finish
 * listener clears it, and a success is announced on onLoaded.
 */
package mainwindow

import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task

/**
 * Runs the task that loads the window's landscape. One load at a time: a new load cancels the one
 * still running. A load that succeeds is dispatched on [onLoaded].
 */
class LandscapeLoader {
    @JvmField
    val onLoaded = Signal<LoadEvent>()

    private var task: Task? = null

    /**
     * A finished load; with [continueWhenLoaded] the window goes on showing the landscape at once.
     */
    class LoadEvent(val task: Task, val continueWhenLoaded: Boolean)

    fun isLoading(): Boolean = task != null

    /**
     * The load running, null when none runs.
     */
    fun getTask(): Task? = task

    fun load(task: Task, continueWhenLoaded: Boolean) {
        cancel()
        this.task = task
        task.onFinishSignal.addOnce {
            // This identity check ignores a finish from a task that was replaced or cancelled, so
            // a stale load never clears the newer task or announces itself.
            if (this.task === task) {
                this.task = null
                if (task.isSuccess) {
                    onLoaded.dispatch(LoadEvent(task, continueWhenLoaded))
                }
            }
        }
        // A task that is already started when it is passed in is taken over as it is.
        if (!task.isStarted) {
            task.start()
        }
    }

    fun cancel() {
        val current = task ?: return
        // The field is cleared before the cancel, so the cancelled task's finish handler sees a
        // different task and does nothing.
        task = null
        if (current.isRunning) {
            current.cancel()
        }
    }

    fun dispose() {
        cancel()
        onLoaded.dispose()
    }
}
