/*
 * Answers whether a reminder is due for a given counter.
 */
package reminder

/**
 * When a guide that was not taken up is offered again. The counter counts the chances to offer it,
 * shown or skipped; each reminder waits twice as long as the one before: at counts 0, 1, 3, 7, 15...
 */
object RemindPolicy {
    fun isRemindDue(counter: Int): Boolean {
        if (counter < 0) return false
        val n = counter + 1
        // True only for powers of two: counter 3 gives n 4, and 4 and 3 is 0.
        return n and (n - 1) == 0
    }
}
