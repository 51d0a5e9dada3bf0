/*
 * A Signal that announces changes to its own value; the initial value is never dispatched.
 */
package rs.lib.mp.event

/**
 * Holds a value and dispatches the new value to its listeners each time it changes. Setting an
 * equal value dispatches nothing.
 */
class ObservableValue<T>(initialValue: T) : Signal<T>() {
    var value: T = initialValue
        set(value) {
            // Compared with equals, so a new but equal object is not announced.
            if (field == value) return
            field = value
            dispatch(value)
        }

    // The same operations under the names LiveData users call.

    fun observeForever(block: (T) -> Unit) = add(block)

    fun removeObserver(block: (T) -> Unit) = remove(block)
}
