/*
 * Declares the bytes property that subclasses fill and that readers take after the finish.
 */
package rs.lib.mp.task

/**
 * A task whose doRun() runs on the worker thread and leaves the bytes it produced.
 */
abstract class ByteArrayTask : Task() {
    abstract var bytes: ByteArray?
}
