/*
 * Static wrapper around Kotlin's check that throws IllegalStateException carrying the message.
 */
package assertion

object Checks {
    /**
     * Fails with the message when the condition does not hold.
     */
    @JvmStatic
    fun verify(condition: Boolean, message: String) {
        check(condition) { message }
    }
}
