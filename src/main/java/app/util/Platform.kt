/*
 * Forwards to getMainThreadPool and nowMillis; mainThread is read again on every access, not
 * cached.
 */
package app.util

import rs.lib.mp.thread.ThreadController

/**
 * The platform's main thread and clock, for code that reaches them as one object.
 */
object Platform {
    @JvmStatic
    val mainThread: ThreadController
        get() = getMainThreadPool()

    @JvmStatic
    fun currentTimeMillis(): Long = nowMillis()
}
