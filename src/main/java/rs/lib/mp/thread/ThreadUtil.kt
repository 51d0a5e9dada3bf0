/*
 * Process-wide registry. assignThread binds a controller to a thread and records it, so
 * currentController can find it from that thread; the main controller is kept in its own field.
 */
package rs.lib.mp.thread

/**
 * Keeps which controller runs on which thread, and which one is the main thread's.
 */
object ThreadUtil {
    /**
     * Read and written only under its own lock.
     */
    private val controllers = HashMap<Thread, ThreadController>()
    private var mainController: ThreadController? = null

    @JvmStatic
    fun assignThread(controller: ThreadController, thread: Thread) {
        controller.thread = thread
        synchronized(controllers) {
            controllers[thread] = controller
        }
    }

    @JvmStatic
    fun setMainController(controller: ThreadController) {
        // Does not add the controller to the thread map.
        mainController = controller
    }

    /**
     * Throws IllegalStateException while no main controller is set.
     */
    @JvmStatic
    fun getMainController(): ThreadController = checkNotNull(mainController) { "Main thread controller is not set" }

    /**
     * The controller assigned to the calling thread, or null for a thread no controller runs on.
     */
    @JvmStatic
    fun currentController(): ThreadController? = synchronized(controllers) {
        controllers[Thread.currentThread()]
    }

    @JvmStatic
    fun assertMainThread() {
        // Throws IllegalStateException when there is no main controller, else
        // IllegalThreadStateException when called off its thread.
        getMainController().checkThread()
    }
}
