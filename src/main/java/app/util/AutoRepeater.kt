/*
 * Runs a callback after growing delays. scheduleNextRetry takes the delay for the current retry
 * count, raises the count and restarts the timer, whose tick runs the callback. setRunning pauses
 * and resumes a pending retry, and reset clears both the count and the timer.
 */
package app.util

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import d8.CountdownTimer

class AutoRepeater(private val callback: () -> Unit) {
    private val timer = CountdownTimer(1000L, 1)
    private var retryCount = 0
    var name: String? = null
    /**
     * Delays in seconds, indexed by retry count; setIntervals replaces the default list.
     */
    private var intervals = RETRY_INTERVALS
    private var started: Boolean = false
    private val retryListener = object : EventListener<Event?> {
        override fun onEvent(value: Event?) {
            Logger.info("AutoRepeater.onRetryTick(), name=$name")
            invokeCallback()
        }
    }

    init {
        this.timer.onTick.add(retryListener)
    }

    /**
     * Undoes the count raised by scheduleNextRetry only while a retry is still pending.
     */
    fun cancelRetry() {
        if (this.timer.isRunning()) {
            this.retryCount--
            this.timer.reset()
        }
    }

    fun dispose() {
        this.timer.stop()
        this.timer.onTick.remove(retryListener)
    }

    // Past the end of the list the last interval is repeated.
    private fun getDelayMs(retryCount: Int): Long {
        // With the default list, count 0 gives 1000 ms, count 3 gives 60000 ms and any count from
        // 7 up gives 1800000 ms.
        val value = this.intervals[this.intervals.size - 1] * 1000L
        if (retryCount < intervals.size) {
            return this.intervals[this.retryCount] * 1000L
        }
        return value
    }

    fun getRetryCount(): Int = this.retryCount

    fun isRunning(): Boolean = this.timer.isRunning()

    fun reset() {
        this.retryCount = 0
        this.timer.reset()
    }

    private fun invokeCallback() {
        this.callback.invoke()
    }

    fun scheduleNextRetry() {
        val ms = getDelayMs(this.retryCount)
        this.retryCount++
        this.timer.reset()
        this.timer.setDelay(ms)
        Logger.info("AutoRepeater.scheduleNextRetry(), myTimer.start(), ms=$ms, name=$name")
        this.timer.start()
    }

    fun setIntervals(v: IntArray) {
        this.intervals = v
    }

    fun setRunning(value: Boolean) {
        if (this.started == value) return
        started = value
        // Before the first scheduled retry nothing is pending, so only the flag changes.
        if (this.retryCount == 0) return
        if (!value) {
            this.timer.stop()
            return
        }
        // The count was already raised when the retry was scheduled, so a resumed wait uses the
        // next interval, e.g. 5 s instead of 1 s.
        val ms = getDelayMs(this.retryCount)
        Logger.info( "AutoRepeater.start(), intervalMs=$ms, name=$name")
        timer.reset()
        timer.setDelay(ms)
        timer.start()
    }

    companion object {
        private val RETRY_INTERVALS = intArrayOf(1, 5, 10, 60, 300, 900, 1800)
    }
}
