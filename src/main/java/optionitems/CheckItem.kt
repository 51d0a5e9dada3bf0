/*
 * Adds an observable boolean state to OptionItem, bridged to the item's event in init and disposed
 * together with the item.
 */
package optionitems

import rs.lib.mp.event.ObservableValue

/**
 * An on/off item. A change of state is also dispatched as a change of the item.
 */
class CheckItem(id: String, title: String?) : OptionItem(id, title) {
    val state = ObservableValue(false)

    init {
        state.add { event.dispatch(this) }
    }

    /**
     * The state is disposed before the base class disposes the event that the state's listener
     * dispatches to.
     */
    override fun dispose() {
        state.dispose()
        super.dispose()
    }
}
