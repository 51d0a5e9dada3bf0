/*
 * Runs doRun(), empty unless overridden, on the dispatcher passed in.
 */
package rs.lib.mp.task

import async.TaskDispatcher

/**
 * A task whose work, doRun(), runs on the given sink.
 */
open class BaseTask(sink: TaskDispatcher) : Task(sink) {
    override fun doRun() {
    }
}
