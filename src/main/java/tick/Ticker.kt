/*
 * Runs one listener off a CountdownTimer for one owner at a time. add stores the owner and
 * listener and starts the timer. Each timer tick wraps a MOVE event that targets the owner. remove
 * stops the timer and clears both.
 */
package tick

import d8.CountdownTimer
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsEvent

/**
 * Calls one listener at a steady rate, for the owner it was added for, until removed.
 */
class Ticker(delayMs: Long = 100L) {
    interface TickListener {
        fun onTick(e: RsEvent)
    }

    private val timer = CountdownTimer(delayMs)
    private var owner: DisplayObject? = null
    private var listener: TickListener? = null
    /**
     * Owner and listener are read into locals, so both are checked and used as one consistent pair
     * within the tick.
     */
    private val onTimer = EventListener<Any?> {
        val target = owner
        val l = listener
        if (target != null && l != null) {
            // A new event is made for each tick with zero coordinates; only its target carries
            // information.
            val e = RsEvent(RsEvent.MOVE, 0f, 0f)
            e.target = target
            l.onTick(e)
        }
    }

    /**
     * Starts ticking listener for owner; a listener added before is replaced.
     */
    fun add(owner: DisplayObject, listener: TickListener) {
        this.owner = owner
        this.listener = listener
        // The has check keeps repeated add calls from subscribing onTimer twice, which would run
        // the listener twice per tick.
        if (!timer.onTick.has(onTimer)) timer.onTick.add(onTimer)
        timer.start()
    }

    fun remove() {
        timer.stop()
        timer.onTick.remove(onTimer)
        owner = null
        listener = null
    }
}
