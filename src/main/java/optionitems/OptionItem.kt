/*
 * The base option entry. Changes to hint or visibility, and calls to refresh, each dispatch event
 * with the item; dispose ends the event.
 */
package optionitems

import rs.lib.mp.event.Signal

/**
 * An entry of an options screen, keyed by id. event is dispatched with the item whenever it
 * changes in a way its view shows.
 */
open class OptionItem(val id: String, val title: String?) {
    val event = Signal<OptionItem>()

    var hint: String? = null
        set(value) {
            // An equal value is ignored, so setting the same hint again sends no event; setVisible
            // follows the same rule.
            if (field == value) return
            field = value
            event.dispatch(this)
        }

    var isVisible = true
        private set

    fun setVisible(value: Boolean) {
        if (isVisible == value) return
        isVisible = value
        event.dispatch(this)
    }

    /**
     * Tells the listeners to show the item again.
     */
    open fun refresh() {
        event.dispatch(this)
    }

    open fun dispose() {
        event.dispose()
    }
}
