/*
 * A false condition files an IllegalStateException with ErrorReporter and returns normally.
 */
package diagnostics

import report.ErrorReporter

/**
 * Checks that report a broken expectation instead of throwing, so the app goes on.
 */
object Asserts {
    @JvmStatic
    fun check(condition: Boolean, message: String) {
        if (!condition) {
            ErrorReporter.Log.report(IllegalStateException(message))
        }
    }
}
