package rs.lib.mp.ui

import androidx.lifecycle.ViewModel

/**
 * An object that releases what it holds once, in onDispose(). Being a ViewModel, it is disposed
 * when its owner clears it.
 */
abstract class DisposableObject : ViewModel() {
    var isDisposed = false
        private set

    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        onDispose()
    }

    protected open fun onDispose() {
    }

    override fun onCleared() {
        dispose()
    }
}
