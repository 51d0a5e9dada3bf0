package rs.lib.mp.thread

import android.os.Handler

/**
 * Runs work on the looper thread of the given handler.
 */
class AndroidThreadController(private val handler: Handler) : ThreadController() {

    init {
        thread = handler.looper.thread
    }

    override fun post(block: () -> Unit) {
        handler.post(block)
    }

    override fun schedule(block: () -> Unit, delayMs: Long) {
        handler.postDelayed(block, delayMs)
    }
}
