package async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Where tasks run their work: a coroutine dispatcher that is also the scope of the coroutines it
 * runs.
 */
abstract class TaskDispatcher : CoroutineDispatcher(), CoroutineScope
