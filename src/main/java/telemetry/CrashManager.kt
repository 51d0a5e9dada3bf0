/*
 * Sends a throwable to the installed crash reporter, or to ErrorReporter while none is set.
 */
package telemetry

import core.CrashReporter
import report.ErrorReporter

/**
 * The crash reporter the host installs at start; until then reports go to ErrorReporter.
 */
object CrashManager {
    private var reporter: CrashReporter? = null

    @JvmStatic
    fun setReporter(reporter: CrashReporter) {
        this.reporter = reporter
    }

    @JvmStatic
    fun report(e: Throwable) {
        // Reading into a local lets the null check and the call see the same reporter.
        val target = reporter
        if (target == null) {
            ErrorReporter.report(e)
            return
        }
        target.report(e)
    }
}
