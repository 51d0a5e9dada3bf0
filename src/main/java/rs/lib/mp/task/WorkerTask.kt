/*
 * Subclasses must supply doRun; the dispatcher is handed on to Task.
 */
package rs.lib.mp.task

import async.TaskDispatcher

/**
 * A task whose work, doRun(), runs on the given sink.
 */
abstract class WorkerTask(sink: TaskDispatcher) : Task(sink) {
    abstract override fun doRun()
}
