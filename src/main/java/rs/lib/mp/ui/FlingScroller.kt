/*
 * Turns a drag into an inertial scroll. beginDrag and recordMove log timed samples along the main
 * axis, and startInertia derives a velocity from the samples of the last 150 ms. A 16 ms countdown
 * timer then emits InertiaEvent steps on tickEvent, decaying by 5% per 60 Hz frame until the speed
 * drops under minVelocity. Listeners apply each step's distance.
 */
package rs.lib.mp.ui

import c8.AppInfo
import d8.CountdownTimer
import app.util.nowMillis
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.RsEvent
import kotlin.math.roundToInt

class FlingScroller {

    class InertiaEvent(
        val velocity: Float
    ):Event("inertia")

    val tickEvent = EventDispatcher<Event>()
    private var horizontal = true
    private var samples: ArrayList<TimedPoint>? = null
    private val ticker = CountdownTimer(16)
    private val minVelocity = 0.0001f
    private val maxVelocity = 0.1f
    private var velocity = 0f
    private var lastTime = -1L
    /**
     * 1 makes the vertical coordinate the main axis; null or any other value keeps it horizontal.
     */
    private var axis: Int? = 2

    init {
        ticker.onTick.add(this::tick)
    }

    private fun tick(e: Event?) {
        val time = nowMillis()
        val ms = time - lastTime
        lastTime = time
        val dt = 1000 / 60f
        // Catches up on missed frames: a 50 ms gap gives 3 steps of 1000/60 ms each.
        val tcount = (ms / dt).roundToInt()
        for (t in 0..<tcount) {
            // Each event's velocity field carries the distance for one frame, scaled by
            // AppInfo.displayScale().
            val dragX = (velocity * AppInfo.displayScale() * dt)
            velocity *= 0.95f
            if (kotlin.math.abs(velocity) < minVelocity) {
                ticker.stop()
                break
            }
            val event = InertiaEvent(dragX)
            tickEvent.dispatch(event)
        }
    }

    /**
     * Detaches tick from the timer; a later startInertia attaches it again.
     */
    fun start() {
        ticker.onTick.remove(this::tick)
        ticker.stop()
    }

    fun startInertia() {
        if (samples == null) return
        velocity = computeVelocity()
        // Speed is capped in both directions.
        if (velocity > maxVelocity) {
            velocity = maxVelocity
        } else if (velocity < -maxVelocity) {
            velocity = -maxVelocity
        }
        lastTime = nowMillis()
        // Removing before adding keeps a single tick subscription across repeated starts.
        ticker.onTick.remove(this::tick)
        ticker.onTick.add(this::tick)
        ticker.start()
    }

    fun stopInertia() {
        velocity = 0f
        ticker.stop()
    }

    fun computeVelocity(): Float {
        val time = nowMillis()
        val a = checkNotNull(samples)
        // Drops samples older than 150 ms, so only the recent part of the gesture counts.
        while (a.size != 0) {
            val s = a[0]
            val dt = time - s.time
            if (dt < 150) {
                break
            }
            a.removeAt(0)
        }
        if (a.size == 0) return 0f
        var dx = 0L
        var dt = 0L
        a.forEach {
            dx += it.deltaX.toLong()
            // deltaY holds milliseconds since the previous sample, so dt sums elapsed time.
            dt += it.deltaY.toLong()
        }
        if (dt < 20L) return 0f // unable to compute velocity, avoid NaN
        // Distance per ms divided by display scale: 120 units over 40 ms at scale 2 gives 1.5.
        return dx.toFloat() / AppInfo.displayScale() / dt
    }

    fun setAxis(v: Int?) {
        if (axis == v) return
        axis = v
        horizontal = (axis == null || axis != 1)
    }

    fun reset() {

    }

    fun beginDrag(e: RsEvent) {
        // Coordinates are swapped for vertical scrolling, so point.x is the main axis in every
        // sample.
        val p = Point3(if (horizontal) e.getX() else e.getY(), if (horizontal) e.getY() else e.getX())
        val time = nowMillis()
        // Each drag starts a fresh list; its first sample keeps zero deltas.
        samples = ArrayList()
        samples!!.add(TimedPoint(time, p))
    }

    fun endDrag() {

    }

    fun recordMove(e: RsEvent) {
        if (samples == null) return

        val a = samples!!
        val time = nowMillis()
        val p = Point3(if (horizontal) e.getX() else e.getY(), if (horizontal) e.getY() else e.getX())

        val s = TimedPoint(time, p)
        // deltaX is the move along the main axis and deltaY the ms since the previous sample.
        val last = a[a.size - 1]
        s.deltaX = p.x - last.point.x
        s.deltaY = (time - last.time).toFloat()
        a.add(s)

    }
}
