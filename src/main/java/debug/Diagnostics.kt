/*
 * Thread assertions. The main-thread check delegates to ThreadUtil; the background check throws
 * itself, naming the current thread.
 */
package debug

import rs.lib.mp.thread.ThreadUtil

/**
 * Checks of the thread a call is made on; a wrong thread throws IllegalThreadStateException.
 */
object Diagnostics {
    @JvmStatic
    fun checkMainThread() {
        ThreadUtil.assertMainThread()
    }

    @JvmStatic
    fun checkBackgroundThread() {
        if (ThreadUtil.getMainController().isCurrentThread()) {
            throw IllegalThreadStateException("Expected a background thread, but called on " + Thread.currentThread())
        }
    }
}
