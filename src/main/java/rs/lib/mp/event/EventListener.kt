/*
 * create wraps a block in a new listener on each call, so keep the returned listener to remove it
 * later.
 */
package rs.lib.mp.event

/**
 * Receives the values a [Signal] dispatches. Contravariant, so a listener of a wider type (for
 * example `EventListener<Event?>`) can listen to a signal of a narrower one.
 */
fun interface EventListener<in T> {
    fun onEvent(value: T)

    companion object {
        @JvmStatic
        fun <T> create(block: (T) -> Unit): EventListener<T> = EventListener { block(it) }
    }
}
