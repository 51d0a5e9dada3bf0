/*
 * Listener factories for Java callers. Both make a fresh listener per call, so removal needs the
 * returned object rather than the lambda.
 */
package rs.lib.mp.event

object EventListeners {
    /**
     * Wraps a lambda as a listener, the same as [EventListener.create].
     */
    @JvmStatic
    fun <T> create(block: (T) -> Unit): EventListener<T> = EventListener.create(block)
}

/**
 * Wraps a lambda that ignores the dispatched value as a listener.
 */
fun createListener(block: (Any?) -> Unit): EventListener<Any?> = EventListener.create(block)
