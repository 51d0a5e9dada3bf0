/*
 * Base class with a one-way lifecycle: start once, tick while running, then finish or cancel. Play
 * state is tracked apart from that lifecycle.
 */
package script

/**
 * A piece of behaviour driven by ticks: started once, ticked with the time passed, finished by
 * itself or cancelled. The finish callback runs in both cases.
 */
abstract class Script {
    fun interface Callback {
        fun onEvent(script: Script)
    }

    var onFinishCallback: Callback? = null

    var isStarted = false
        private set
    var isRunning = false
        private set
    var isCancelled = false
        private set

    fun start() {
        // A second start throws IllegalStateException, even after the script has finished.
        check(!isStarted) { "script started twice" }
        isStarted = true
        isRunning = true
        doStart()
    }

    /**
     * @param delta milliseconds since the previous tick
     */
    fun tick(delta: Long) {
        if (!isRunning) return
        doTick(delta)
    }

    fun finish() {
        if (!isRunning) return
        // Cleared before doFinish and the callback, so a finish or cancel called from inside them
        // returns.
        isRunning = false
        doFinish()
        onFinishCallback?.onEvent(this)
    }

    fun cancel() {
        if (!isRunning) return
        // Set before finish, so doFinish and the callback can tell a cancel apart.
        isCancelled = true
        finish()
    }

    private var play = false

    fun isPlay(): Boolean = play

    /**
     * Tells the script whether its landscape plays.
     */
    fun setPlay(value: Boolean) {
        // Repeated values are ignored; play changes also reach a script that is not running.
        if (play == value) return
        play = value
        doPlay(value)
    }

    /**
     * Ends the script for good, as a cancel does.
     */
    fun dispose() {
        cancel()
    }

    protected open fun doPlay(play: Boolean) {}

    protected open fun doStart() {}

    protected abstract fun doTick(delta: Long)

    protected open fun doFinish() {}
}
