/*
 * Gives access to the main controller and to a single background worker thread that is started
 * lazily.
 */
package rs.lib.mp.thread

import android.os.Handler
import android.os.HandlerThread

object Threads {
    /**
     * Created on first use: one background thread that runs worker jobs one after another.
     */
    private val worker: ThreadController by lazy {
        // Kotlin's default lazy is synchronized, so only one worker thread is made even on
        // concurrent first use.
        val handlerThread = HandlerThread("worker")
        handlerThread.start()
        val controller = AndroidThreadController(Handler(handlerThread.looper))
        // Registered so that currentController, called on the worker thread, returns it.
        ThreadUtil.assignThread(controller, handlerThread)
        controller
    }

    @JvmStatic
    fun mainThread(): ThreadController = ThreadUtil.getMainController()

    @JvmStatic
    fun getMainThreadController(): ThreadController = mainThread()

    @JvmStatic
    fun workerThread(): ThreadController = worker
}
