/*
 * Calls the callback within start() and then finishes successfully, without leaving the starting
 * thread.
 */
package rs.lib.mp.task

/**
 * Runs the callback on the starting thread when started, and is done.
 */
class CallbackTask(private val callback: () -> Unit) : Task() {
    override fun doStart() {
        callback()
        done()
    }
}
