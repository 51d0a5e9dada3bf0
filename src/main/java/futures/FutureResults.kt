/*
 * Waits for the future's value and turns cancellation, execution failure or interruption into a
 * reported error and a null result.
 */
package futures

import com.google.common.util.concurrent.ListenableFuture
import report.ErrorReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

fun ListenableFuture<*>.awaitResult(): Any? {
  var result: Any?
  try {
    // Blocks the calling thread until the future completes, so a null return can't be told apart
    // from a future whose own value is null.
    result = get()
  } catch (e: CancellationException) {
    ErrorReporter.Log2.report(e)
    return null
  } catch (e: ExecutionException) {
    ErrorReporter.Log2.report(e)
    return null
  } catch (e: InterruptedException) {
    ErrorReporter.Log2.report(e)
    return null
  }
  return result
}
