/*
 * Holds the shared background dispatcher, made lazily on first access. It runs every dispatched
 * block on a cached pool of daemon threads named "task".
 */
package async

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.SupervisorJob

object TaskDispatchers {
    /**
     * The dispatcher that background work shares: a pool of daemon threads that grows as needed.
     */
    val shared: TaskDispatcher by lazy {
        // Daemon threads do not keep the process alive, and idle threads of a cached pool are
        // reused before new ones are made.
        ExecutorTaskDispatcher(Executors.newCachedThreadPool { r -> Thread(r, "task").apply { isDaemon = true } })
    }

    private class ExecutorTaskDispatcher(private val executor: Executor) : TaskDispatcher() {
        /**
         * The context includes this dispatcher, so coroutines launched in it run on the pool; the
         * SupervisorJob keeps one failed child from cancelling the rest.
         */
        override val coroutineContext: CoroutineContext = SupervisorJob() + this

        override fun dispatch(context: CoroutineContext, block: Runnable) {
            executor.execute(block)
        }
    }
}
