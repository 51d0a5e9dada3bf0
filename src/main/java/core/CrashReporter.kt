package core

import report.ErrorReporter

/**
 * Sends crashes and caught errors on to the app's ErrorReporter.
 */
open class CrashReporter {
    open fun report(e: Throwable) {
        ErrorReporter.report(e)
    }
}
