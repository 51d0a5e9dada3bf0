/*
 * Offers one shared coroutine context whose single SupervisorJob is the parent of every coroutine
 * started with it, so cancelling that job cancels them all.
 */
package concurrent

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob
import report.ErrorReporter
import kotlin.coroutines.CoroutineContext

/**
 * The context UI coroutines start from: one failing job does not cancel the others, and an
 * uncaught failure is reported instead of crashing the app.
 */
object CoroutineSupport {
    val baseContext: CoroutineContext = SupervisorJob() + CoroutineExceptionHandler { _, e -> ErrorReporter.report(e) }
}
