/*
 * Posts work to an Android Handler and tracks each post, so runPending can run it early and the
 * looper then skips it. Delayed work goes straight to the handler and is not tracked, and
 * runPending must be called on the looper's thread.
 */
package rs.lib.mp.thread

import android.os.Handler

/**
 * Runs work on the looper thread of the given handler.
 */
class AndroidThreadController(private val handler: Handler) : ThreadController() {

    /**
     * Posted work that has not run yet, in posting order; each entry runs once, from the looper
     * or from runPending(), whichever comes first.
     */
    private val pending = ArrayDeque<Pending>()

    private inner class Pending(val block: () -> Unit) : Runnable {
        override fun run() {
            // Only the caller that removes the entry runs the block, so each block runs once.
            val taken = synchronized(pending) { pending.remove(this) }
            if (taken) block()
        }
    }

    init {
        thread = handler.looper.thread
    }

    override fun post(block: () -> Unit) {
        val entry = Pending(block)
        synchronized(pending) { pending.addLast(entry) }
        handler.post(entry)
    }

    override fun schedule(block: () -> Unit, delayMs: Long) {
        handler.postDelayed(block, delayMs)
    }

    override fun runPending() {
        checkThread()
        // Work posted while these run waits for the looper.
        val entries = synchronized(pending) { pending.toList() }
        // Runs over a snapshot because each run removes its own entry from pending.
        entries.forEach { it.run() }
    }
}
