/*
 * Races the wrapped task against a timer scheduled on the calling thread's controller, or on the
 * main one; whichever comes first finishes this task.
 */
package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.thread.ThreadUtil
import rs.lib.mp.thread.Threads

/**
 * Runs the task and finishes the way it finished, or gives up waiting after timeoutMs and fails
 * with a "timeout" error, leaving the task running.
 */
class TimeoutTask(private val timeoutMs: Long, private val task: Task) : Task() {

    override fun doStart() {
        task.onFinishSignal.add { onTaskFinish() }
        val controller = ThreadUtil.currentController() ?: Threads.mainThread()
        controller.schedule({
            // The timer stays scheduled after the task finishes; these checks make it do nothing
            // once this task has stopped running or is waiting for a retry.
            if (isRunning && !isWaitingForRetry) errorFinish(RsError("timeout", "Timeout"))
        }, timeoutMs)
        if (!task.isStarted) task.start()
    }

    private fun onTaskFinish() {
        if (!isRunning) return
        val error = task.error
        when {
            task.isCancelled -> cancel()
            error != null -> errorFinish(error)
            else -> done()
        }
    }
}
