/*
 * A task whose start does no work, so it stays running until its owner ends it.
 */
package tasks

import rs.lib.mp.task.Task

/**
 * The loading a progress view stands for. It has no work of its own: once started it runs until
 * its owner calls done() or errorFinish(), or the user cancels it.
 */
open class LoadingTask : Task() {
    override fun doStart() {
    }
}
