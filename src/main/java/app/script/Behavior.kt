/*
 * Maps Script's start, tick, finish and play hooks onto onStart, onUpdate, onStop and
 * onPausedChanged for subclasses.
 */
package app.script

import app.util.nowMillis
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import script.Script

/**
 * A script that drives one actor while its landscape plays: each tick while the landscape plays
 * is an [onUpdate] with the time passed.
 */
abstract class Behavior : Script() {
    /**
     * True while the landscape does not play.
     */
    var isPaused = true
        /**
         * Only doPlay changes it.
         */
        private set

    /**
     * The wall-clock time of the last update, for behaviours that measure their own time.
     */
    protected var lastTime = nowMillis()

    override fun doStart() {
        onStart()
    }

    override fun doTick(delta: Long) {
        // Behaviours start paused, so nothing updates until doPlay(true); ticks while paused are
        // dropped, not saved up.
        if (isPaused) return
        onUpdate(DeltaEvent(delta))
    }

    override fun doFinish() {
        onStop()
    }

    override fun doPlay(play: Boolean) {
        isPaused = !play
        // The hook receives the paused flag, the inverse of play.
        onPausedChanged(!play)
    }

    /**
     * Told on each change of play state, with true when the landscape pauses.
     */
    protected open fun onPausedChanged(value: Boolean) {}

    protected open fun onStart() {}

    protected open fun onStop() {}

    protected abstract fun onUpdate(event: Event)
}
