/*
 * Main-thread assertion: check delegates straight to ThreadUtil.assertMainThread.
 */
package diagnostics

import rs.lib.mp.thread.ThreadUtil

/**
 * Checks of the state a call is made in; [check] throws IllegalThreadStateException off the main
 * thread.
 */
object Diagnostics {
    @JvmStatic
    fun check() {
        ThreadUtil.assertMainThread()
    }
}
