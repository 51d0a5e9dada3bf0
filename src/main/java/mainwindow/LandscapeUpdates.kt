package mainwindow

import rs.lib.mp.thread.ThreadController

/**
 * Runs callbacks once the window's landscape is up to date: after the load in progress, or at once
 * when none runs. Callbacks run once each, in the order they were added.
 */
class LandscapeUpdates(private val loader: LandscapeLoader, private val threadController: ThreadController) {
    private val callbacks = ArrayList<() -> Unit>()

    private val loadedListener: (LandscapeLoader.LoadEvent) -> Unit = { runCallbacks() }

    init {
        loader.onLoaded.add(loadedListener)
    }

    fun addCallback(callback: () -> Unit) {
        callbacks.add(callback)
        if (!loader.isLoading()) {
            threadController.post { runCallbacks() }
        } else {
            // A load that fails or is cancelled dispatches no onLoaded; its finish runs them.
            loader.getTask()?.onFinishSignal?.addOnce { runCallbacks() }
        }
    }

    private fun runCallbacks() {
        if (loader.isLoading()) return
        while (callbacks.isNotEmpty()) {
            callbacks.removeAt(0).invoke()
        }
    }

    fun dispose() {
        callbacks.clear()
        loader.onLoaded.remove(loadedListener)
    }
}
