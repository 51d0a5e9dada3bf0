/*
 * Turns androidx clearing into a dispose that runs once.
 */
package rs.lib.mp.ui

/**
 * A view model that outlives its views. It is disposed once, when its owner clears it;
 * [onDispose] is where a subclass lets go of what it holds.
 */
abstract class ViewModel : androidx.lifecycle.ViewModel() {
    var isDisposed = false
        private set

    fun dispose() {
        if (isDisposed) return
        // Set before onDispose, so a nested dispose call returns at once.
        isDisposed = true
        onDispose()
    }

    protected open fun onDispose() {
    }

    override fun onCleared() {
        dispose()
    }
}
