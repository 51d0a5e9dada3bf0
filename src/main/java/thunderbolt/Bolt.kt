package thunderbolt

import app.task.SoundPool
import rs.lib.mp.event.EventListener
import d8.CountdownTimer

/**
 * Runs as a timer-driven state machine: first tick flashes (state 2), second fires the mid
 * callback, third plays the thunder sound (state 4). Nothing ticks until start() attaches the
 * listener.
 */
class Bolt(val distance: Float, timerDelay: Long, private val startDelay: Long, private val duration: Long) {
    abstract class BoltCallback {
        abstract fun onComplete(bolt: Bolt)
    }

    var midListener: BoltCallback? = null
    var startListener: BoltCallback? = null
    var endListener: BoltCallback? = null

    var sound: SoundPool? = null
    var soundId: String? = null
    var volume = 0f
    var pan = 0f
    private var state = 0 // 0 - none, 2 - bolt flashed, 3 - finished, 4 - sound of thunder started to play
    @JvmField
    var slot = 0f
    private val timer = CountdownTimer(timerDelay, 1)

    /**
     * Counter is shared by all instances, so names are distinct only within one process; "" +
     * turns the Long into a String key.
     */
    val uniqueName = "" + idCounter++

    private val listener: EventListener<Any?> = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            val id = soundId
            when (state) {
                0 -> {
                    state = 2
                    startListener?.onComplete(this@Bolt)
                    // Later phases are timed by startDelay and duration, not by the constructor's
                    // timerDelay.
                    timer.setDelay(startDelay)
                    timer.reset()
                    timer.start()
                }
                2 -> {
                    state = 3
                    midListener?.onComplete(this@Bolt)
                    // Without a sound id there is no thunder phase, so the bolt completes right
                    // after the mid callback.
                    if (id == null) {
                        complete()
                        return
                    }
                    timer.setDelay(duration)
                    timer.reset()
                    timer.start()
                }
                3 -> {
                    state = 4
                    sound?.let {
                        // When sound is null the sound is skipped but complete() still runs and
                        // endListener fires.
                        it.startSound(checkNotNull(id), volume, pan, 0)
                    }
                    complete()
                }
            }
        }
    }

    private fun complete() {
        timer.stop()
        timer.onTick.remove(listener)
        // Finishing early while flashed still delivers the mid callback before the end callback.
        if (state == 2) {
            midListener?.onComplete(this)
        }
        endListener?.onComplete(this)
    }

    fun finish() {
        complete()
    }

    val isStarting: Boolean
        get() {
            if (state == 2) return true
            return false
        }

    // Resets the state and runs the timer from the beginning
    fun start() {
        state = 0
        timer.onTick.add(listener)
        timer.start()
    }

    companion object {
        private var idCounter = 1L
    }
}
