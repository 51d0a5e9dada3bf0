/*
 * Callers given only this side can subscribe and unsubscribe but not dispatch.
 */
package rs.lib.mp.event

/**
 * The listening side of a [Signal].
 */
interface EventSource<T> {
    fun add(listener: EventListener<T>)

    fun remove(listener: EventListener<T>)
}
