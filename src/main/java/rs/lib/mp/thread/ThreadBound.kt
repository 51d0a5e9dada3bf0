/*
 * Base for objects that check their calling thread through an optional controller.
 */
package rs.lib.mp.thread

/**
 * An object that may only be touched on the thread of its controller. Without a controller it is
 * bound to no thread and any thread may use it.
 */
open class ThreadBound(protected val threadController: ThreadController?) {

    /**
     * Throws IllegalThreadStateException when called off the bound thread.
     */
    fun assertThread() {
        // With a null controller there is no check.
        threadController?.checkThread()
    }
}
