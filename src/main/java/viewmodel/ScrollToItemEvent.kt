/*
 * handled is the event's only mutable state, left for the view to set once it has scrolled.
 */
package viewmodel

/**
 * Asks the view to bring the item at [position] of the category [categoryId] into view; [handled]
 * is set once a view has done it.
 */
class ScrollToItemEvent(val categoryId: String, val position: Int) {
    var handled = false
}
