/*
 * Gives Java callers static access to the main thread's controller from Threads.
 */
package core

import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.Threads

object Dispatcher {
    /**
     * The controller of the main thread.
     */
    @JvmStatic
    fun getMainThreadPool(): ThreadController = Threads.mainThread()
}
