/*
 * Each new scope has its own SupervisorJob on Dispatchers.Default; cancelling one scope leaves the
 * others running.
 */
package async

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object TaskScopes {
    fun newScope(): TaskScope = object : TaskScope {
        override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default
    }
}
