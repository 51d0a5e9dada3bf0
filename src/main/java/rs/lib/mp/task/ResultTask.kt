/*
 * Declares the result property that subclasses set in doRun() and that finish listeners read.
 */
package rs.lib.mp.task

/**
 * A task whose doRun() runs on the worker thread and leaves a result for the finish listeners.
 */
abstract class ResultTask : Task() {
    abstract val result: Any?
}
