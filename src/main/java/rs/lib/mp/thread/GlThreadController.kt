/*
 * Forwards work to a target controller and wraps each block in a finished check. Work is therefore
 * dropped after finish even when it was already handed to the target.
 */
package rs.lib.mp.thread

import core.MpRunnable

/**
 * Runs the window's GL work on the thread its [target] runs on. Work queued after [finish] is
 * dropped, so nothing reaches a scene that is being torn down.
 */
class GlThreadController(private val target: ThreadController) : ThreadController() {
    var isFinished = false
        private set

    init {
        thread = target.thread
    }

    override fun post(block: () -> Unit) {
        if (isFinished) return
        target.post {
            if (!isFinished) block()
        }
    }

    override fun schedule(block: () -> Unit, delayMs: Long) {
        if (isFinished) return
        target.schedule({
            if (!isFinished) block()
        }, delayMs)
    }

    override fun runPending() = target.runPending()

    /**
     * Queues the runnable after the work queued before it.
     */
    fun queue(runnable: MpRunnable) = post { runnable.run() }

    /**
     * Stops the controller. With cancelPending, work already queued but not yet run is dropped
     * too; otherwise it still runs.
     */
    fun finish(cancelPending: Boolean) {
        if (cancelPending) {
            // Set at once, so blocks already queued on the target see the flag and are dropped.
            isFinished = true
            return
        }
        // Queued behind the existing work, so that work still runs first and only work queued
        // later is dropped.
        target.post { isFinished = true }
    }
}
