/*
 * A Runnable that opens the overflow menu through its controller each time it runs.
 */
package app.alarm

/**
 * Opens the main window's overflow menu.
 */
class OverflowMenuCommand(private val controller: OverflowMenuController) : Runnable {
    override fun run() {
        controller.open()
    }
}
