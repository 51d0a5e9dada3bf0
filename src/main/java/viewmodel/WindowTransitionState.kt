package viewmodel

/**
 * A window a view model asks its screen to open, with the window's parameters.
 */
class WindowTransitionState(val windowId: Int, val params: Map<String, Any?>? = null)
