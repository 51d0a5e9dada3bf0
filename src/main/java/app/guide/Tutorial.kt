/*
 * The lifecycle flags only move forward: isStarted, isCanceled and isDisposed are each set once
 * and never cleared. start throws IllegalStateException on a second call; otherwise it runs
 * onTutorialBegin, then runTutorial. cancel, close and dispose return at once when already
 * disposed, so repeated calls do nothing.
 */
package app.guide

/**
 * One guide run by a [GuideController]: [start] begins it, [close] ends it and tells the host,
 * [cancel] ends it when the user dismissed it. A tutorial runs once; after close it is disposed.
 */
abstract class Tutorial(val host: GuideController) {
    var isStarted = false
        private set
    var isCanceled = false
        private set
    var isDisposed = false
        private set

    /**
     * What the tutorial plays on: the host's navigator.
     */
    val navigator: TutorialNavigator
        get() = host.navigator

    fun start() {
        check(!isStarted) { "tutorial already started" }
        isStarted = true
        onTutorialBegin()
        runTutorial()
    }

    /**
     * Ends the tutorial as dismissed by the user.
     */
    fun cancel() {
        if (isDisposed) return
        isCanceled = true
        close()
    }

    fun close() {
        if (isDisposed) return
        // dispose runs before the host is told, so the onDispose cleanup is done by the time the
        // host's slot is freed.
        dispose()
        host.onTutorialClosed(this)
    }

    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        onDispose()
    }

    protected abstract fun runTutorial()

    protected open fun onTutorialBegin() {
    }

    /**
     * Called when the tutorial's turn to show came, whether or not it could appear.
     */
    open fun onTutorialShown() {
    }

    protected open fun onDispose() {
    }
}
