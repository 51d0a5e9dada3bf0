/*
 * A single-method interface, so a Kotlin lambda converts to it by SAM conversion.
 */
package core

/**
 * A block of work handed to a thread's queue.
 */
fun interface MpRunnable {
    fun run()
}
