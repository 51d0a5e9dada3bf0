package async

import kotlinx.coroutines.CoroutineScope

/**
 * A scope for the app's coroutines; a failed child does not cancel the others.
 */
interface TaskScope : CoroutineScope
