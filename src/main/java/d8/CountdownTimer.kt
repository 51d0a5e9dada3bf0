/*
 * Schedules ticks with a Handler on the main looper. start posts the tick runnable after delay,
 * and each tick reposts itself until repeatCount ticks have run, then dispatches onTick. stop
 * removes the pending post, and reset also zeroes the count. lastTickMs is stamped at start and
 * after each dispatch, and getDelta measures from it.
 */
package d8

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Ticks every [delay] ms on the main thread once started; after [repeatCount] ticks it stops by
 * itself, and 0 means it ticks until stopped.
 */
class CountdownTimer @JvmOverloads constructor(private var delay: Long, private val repeatCount: Int = 0) {
    @JvmField
    val onTick = Signal<Event>()

    /**
     * The same signal as onTick.
     */
    val tickEvent: Signal<Event>
        get() = onTick

    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var tickCount = 0
    private var lastTickMs = 0L
    /**
     * One Runnable instance, so removeCallbacks can find and drop the pending post.
     */
    private val tick = Runnable { onTimer() }

    fun isRunning(): Boolean = running

    fun getCurrentCount(): Int = tickCount

    fun setDelay(ms: Long) {
        delay = ms
        // A running timer drops its pending tick and waits the full new delay from now; a stopped
        // timer only stores the value.
        if (running) {
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, delay)
        }
    }

    fun start() {
        // A second start is ignored. The count is not zeroed here, so a stop and start continue
        // it.
        if (running) return
        running = true
        lastTickMs = SystemClock.uptimeMillis()
        handler.postDelayed(tick, delay)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun cancel() = stop()

    /**
     * Stops the timer and starts its tick count again from 0.
     */
    fun reset() {
        stop()
        tickCount = 0
    }

    /**
     * Milliseconds since the last tick, or since the start before the first one.
     */
    fun getDelta(): Long = SystemClock.uptimeMillis() - lastTickMs

    private fun onTimer() {
        if (!running) return
        // The tick is counted before the limit check. With repeatCount 3, the third tick clears
        // running and posts nothing more.
        tickCount++
        if (repeatCount != 0 && tickCount >= repeatCount) {
            running = false
        } else {
            // The next tick is posted before dispatch, so a listener calling stop removes it.
            handler.postDelayed(tick, delay)
        }
        onTick.dispatch(Event("tick"))
        // Stamped after the listeners have run, so their work is not counted in getDelta.
        lastTickMs = SystemClock.uptimeMillis()
    }
}
