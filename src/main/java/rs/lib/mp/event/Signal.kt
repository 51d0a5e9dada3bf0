/*
 * Keeps listeners as entries in a list that is never changed in place: add and remove build a new
 * list and swap it in. Each entry's removed flag tells a running dispatch to skip it. Listener
 * objects and lambdas share the same entries, each keyed by what the caller passed. The many alias
 * methods all reduce to add, addOnce and remove.
 */
package rs.lib.mp.event

/**
 * Calls its listeners in the order they were added each time a value is dispatched.
 *
 * A listener is either an [EventListener] or a lambda or function reference; it is found again for
 * [remove] by equality, so `remove(this::onTick)` removes what `add(this::onTick)` added. A dispatch
 * calls the listeners registered when it began: a listener removed during the dispatch is not
 * called any more, and one added during it is first called by the next dispatch. A once-listener
 * is removed just before its first call. A disposed signal dispatches nothing.
 */
open class Signal<T> : EventSource<T> {
    /**
     * key is what add received, and what remove and has compare against; call is what dispatch
     * invokes. removed is set when the entry leaves the list, so a dispatch already iterating the
     * old list skips it.
     */
    private class Entry<T>(val key: Any, val call: (T) -> Unit, val once: Boolean) {
        var removed = false
    }

    /**
     * Replaced, never mutated, so a running dispatch keeps the list it started with.
     */
    private var entries = ArrayList<Entry<T>>()
    private var isDisposed = false

    /**
     * The listener object is the key and its onEvent is the call, so remove must get that same
     * listener object back.
     */
    override fun add(listener: EventListener<T>) = addEntry(listener, listener::onEvent, false)

    fun add(block: (T) -> Unit) = addEntry(block, block, false)

    fun addOnce(listener: EventListener<T>) = addEntry(listener, listener::onEvent, true)

    fun addOnce(block: (T) -> Unit) = addEntry(block, block, true)

    override fun remove(listener: EventListener<T>) = removeEntry(listener)

    fun remove(block: (T) -> Unit) = removeEntry(block)

    fun has(listener: EventListener<T>): Boolean = entries.any { it.key == listener }

    fun has(block: (T) -> Unit): Boolean = entries.any { it.key == block }

    /**
     * Every entry is flagged first, so a dispatch in progress calls none of them, and then a fresh
     * list takes over.
     */
    fun removeAll() {
        for (entry in entries) {
            entry.removed = true
        }
        entries = ArrayList()
    }

    fun dispatch(value: T) {
        if (isDisposed) return
        // A running dispatch keeps iterating its own list, since add and remove replace the list.
        for (entry in entries) {
            if (entry.removed) continue
            // Removed before the call, so a dispatch fired from inside the listener does not call
            // it a second time.
            if (entry.once) removeExact(entry)
            entry.call(value)
        }
    }

    /**
     * Dispatches null, for signals that carry no value.
     */
    @Suppress("UNCHECKED_CAST")
    fun dispatch() = dispatch(null as T)

    /**
     * Removes all listeners; nothing is dispatched after this.
     */
    fun dispose() {
        // Listeners added after this are stored but never called, because dispatch returns at the
        // flag.
        isDisposed = true
        removeAll()
    }

    // The same operations under the other names callers use.

    fun addListener(listener: EventListener<T>) = add(listener)

    fun removeListener(listener: EventListener<T>) = remove(listener)

    fun subscribe(listener: EventListener<T>) = add(listener)

    fun subscribe(block: (T) -> Unit) = add(block)

    fun unsubscribe(listener: EventListener<T>) = remove(listener)

    fun unsubscribe(block: (T) -> Unit) = remove(block)

    fun listen(listener: EventListener<T>) = add(listener)

    fun listen(block: (T) -> Unit) = add(block)

    fun onChange(block: (T) -> Unit) = add(block)

    fun addCallback(block: (T) -> Unit) = add(block)

    fun once(listener: EventListener<T>) = addOnce(listener)

    fun once(block: (T) -> Unit) = addOnce(block)

    fun subscribeOnce(block: (T) -> Unit) = addOnce(block)

    private fun addEntry(key: Any, call: (T) -> Unit, once: Boolean) {
        val list = ArrayList(entries)
        list.add(Entry(key, call, once))
        entries = list
    }

    private fun removeEntry(key: Any) {
        // Only the first matching entry is removed. A listener added twice is called twice per
        // dispatch, and one remove leaves one entry behind.
        val entry = entries.firstOrNull { it.key == key } ?: return
        removeExact(entry)
    }

    private fun removeExact(entry: Entry<T>) {
        entry.removed = true
        val list = ArrayList(entries)
        list.remove(entry)
        entries = list
    }
}
