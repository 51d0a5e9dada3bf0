/*
 * Abstract single-thread executor. Subclasses supply post, schedule and runPending, while the
 * checks and aliases here compare the calling thread with thread.
 */
package rs.lib.mp.thread

/**
 * Runs work on one thread. [thread] is the thread the controller runs its work on; it is known
 * from the start or bound later through [ThreadUtil.assignThread].
 */
abstract class ThreadController {
    /**
     * While this is null, isCurrentThread is false on every thread, so checkThread always throws.
     */
    var thread: Thread? = null

    /**
     * Queues the block to run on the controller's thread, after the work queued before it.
     */
    abstract fun post(block: () -> Unit)

    /**
     * Queues the block to run on the controller's thread once delayMs has passed.
     */
    abstract fun schedule(block: () -> Unit, delayMs: Long)

    /**
     * Runs now, on the controller's thread, the work posted to it that has not run yet.
     */
    abstract fun runPending()

    fun post(runnable: Runnable) = post { runnable.run() }

    /**
     * Runs the block later on this thread, as post does.
     */
    fun execute(block: () -> Unit) = post(block)

    /**
     * Adds the block to the thread's queue, as [post].
     */
    fun add(block: () -> Unit) = post(block)

    /**
     * Runs the block at once when called on the controller's thread, otherwise queues it there.
     */
    fun tryStart(block: () -> Unit) {
        // On its own thread the block runs before tryStart returns, ahead of any work already
        // queued.
        if (isCurrentThread()) block() else post(block)
    }

    /**
     * Compares by identity with the bound thread.
     */
    fun isCurrentThread(): Boolean = thread === Thread.currentThread()

    /**
     * Throws IllegalThreadStateException when called off the controller's thread.
     */
    fun checkThread() {
        if (!isCurrentThread()) {
            throw IllegalThreadStateException("Expected thread " + thread + ", but called on " + Thread.currentThread())
        }
    }

    /**
     * assertThread and check are plain aliases of checkThread.
     */
    fun assertThread() = checkThread()

    fun check() = checkThread()

    companion object {
        // Throws IllegalStateException while ThreadUtil has no main controller.
        @JvmStatic
        fun getMain(): ThreadController = Threads.mainThread()
    }
}
