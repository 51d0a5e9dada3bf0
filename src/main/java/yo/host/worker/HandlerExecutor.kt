/*
 * Wraps an Android Handler as a process-wide Executor that posts each task to the handler's queue;
 * init must run before getInstance, which otherwise throws.
 */
package yo.host.worker

import android.os.Handler
import java.util.concurrent.Executor

class HandlerExecutor private constructor(private val handler: Handler) : Executor {
  override fun execute(task: Runnable) {
    handler.post(task)
  }

  companion object {
    private var instance: HandlerExecutor? = null
    fun getInstance(): HandlerExecutor {
      if (instance == null) {
        throw Error("NOT initialized")
      }
      return instance!!
    }

    fun init(handler: Handler) {
      instance = HandlerExecutor(handler)
    }
  }
}
