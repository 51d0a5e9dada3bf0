/*
 * Two callbacks through which a host hears the action mode.
 */
package app.ui.list

/**
 * Receives the action chosen in the action mode, as an ActionModeState flag, and the end of the
 * mode.
 */
interface ActionModeCallback {
    fun onAction(action: Int)

    fun onActionModeFinished()
}
