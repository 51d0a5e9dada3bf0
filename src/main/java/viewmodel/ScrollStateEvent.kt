package viewmodel

/**
 * Where the list stands: the category row and the item index in it; [scrollTo] asks the view to
 * move there.
 */
class ScrollStateEvent(val categoryId: String, val horizontal: Int, val scrollTo: Boolean)
