/*
 * Schedules done() delayMs later on the starting thread's controller, falling back to the main
 * thread when the caller has none.
 */
package rs.lib.mp.task

import rs.lib.mp.thread.ThreadUtil
import rs.lib.mp.thread.Threads

/**
 * Is done delayMs after it starts, on the thread that started it.
 */
open class DelayTask(private val delayMs: Long) : Task() {
    override fun doStart() {
        val controller = ThreadUtil.currentController() ?: Threads.mainThread()
        controller.schedule({
            // A cancel during the wait has already finished the task.
            if (isRunning) done()
        }, delayMs)
    }
}
