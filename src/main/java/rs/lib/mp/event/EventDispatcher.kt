/*
 * fire and dispatchEvent forward to dispatch unchanged, so the same ordering rules hold.
 */
package rs.lib.mp.event

/**
 * A [Signal] with the dispatch names its older users call.
 */
open class EventDispatcher<T> : Signal<T>() {
    fun fire(value: T) = dispatch(value)

    fun dispatchEvent(value: T) = dispatch(value)
}
