/*
 * Moves a train of vans across the landscape and stops it by tap or at a target x. addVan lays
 * vans end to end; tick moves the train only in state 0, where updateSpeed eases vx toward
 * targetVx, advance shifts x and exits are detected. In other states a stop countdown leads into
 * an idle countdown and then start. A separate timed flag, set by holdState and cleared in tick,
 * is dispatched on stateEvent, and a panned wheel-knock sound plays every two seconds while
 * moving.
 */
package train

import app.util.nowMillis
import kotlin.math.abs
import kotlin.math.max
import landscape.LandscapeView
import math.Interpolation
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent
import scene.LandscapeObject

class Train(landscapeView: LandscapeView, private val type: String) : LandscapeObject(landscapeView, DisplayObjectContainer()) {
    /**
     * setLocomotive also appends it to vans.
     */
    private var locomotive: Locomotive? = null
    private val vans = ArrayList<Van>()
    /**
     * Sum of van lengths; gives the far end for exit checks and sound panning.
     */
    private var totalLength = 0f
    /**
     * Timed flag read by isStopped; stateTimer clears it when it runs out.
     */
    private var halted = false
    /**
     * Marks a brake started by a tap; when speed then reaches zero, idleTimer gets restDurationMs
     * so the train starts again.
     */
    private var brakingPending = false
    /**
     * Stop point on x; NaN means none.
     */
    private var targetX = Float.NaN
    private val stateEvent = Signal<Any?>()
    /**
     * Countdowns in ms, lowered by delta in tick; -1 means inactive.
     */
    private var idleTimer = -1L
    private var stopTimer = -1L
    private var stateTimer = -1L
    /**
     * Wall-clock time of the last knock check; 0 until the first moving tick.
     */
    private var lastKnockMs = 0L

    private var restDurationMs = 60_000L
    private var stopDurationMs = 3_000L
    private var startDelayMs = 2_000L
    private var stateDurationMs = 4_000L

    init {
        // Units of x per ms per ms, since updateSpeed adds acceleration times delta to vx.
        ax = 0.000100000005f * landscapeVectorScale
        setBaseAx(ax)
        interactive = true
        setFlipX(true)
        setSpeedMode(1500 * landscapeVectorScale)
    }

    fun setLocomotive(locomotive: Locomotive) {
        this.locomotive = locomotive
        addVan(locomotive)
    }

    /**
     * Each van starts at the sum of earlier lengths: lengths 100 and 80 put a third van of length
     * 60 at 180 and make totalLength 240.
     */
    fun addVan(newVan: Van) {
        var offset = 0f
        for (van in vans) {
            offset += van.getLength()
        }
        newVan.setX(offset)
        newVan.initMirror()
        container.addChild(newVan.dob)
        vans.add(newVan)
        totalLength = offset + newVan.getLength()
    }

    fun getLocomotive() = locomotive

    fun getStateEvent() = stateEvent

    fun isStopped() = halted

    fun getType() = type

    /**
     * Calling with true again restarts stateTimer without a second dispatch.
     */
    private fun setStopped(value: Boolean) {
        if (halted != value) {
            halted = value
            stateEvent.dispatch(value)
        }
        if (value) {
            stateTimer = stateDurationMs
        }
    }

    fun isInMotion(): Boolean {
        return state == 0
    }

    /**
     * The duration is kept for later setStopped(true) calls too.
     */
    fun holdState(ms: Long) {
        stateDurationMs = ms
        setStopped(true)
    }

    fun setTargetX(value: Float) { targetX = value }

    fun setStopDuration(ms: Long) { stopDurationMs = ms }

    fun setStartDelay(ms: Long) { startDelayMs = ms }

    override var direction: Int
        get() = super.direction
        set(value) {
            super.direction = value
            for (van in vans) van.refreshMirror()
        }

    /**
     * A tap on a resting train starts it and holds the flag 4 s. A tap on a moving one brakes with
     * at least v²/(2·50·scale), which stops it within 50 scale units: with scale 1 and vx 0.2 the
     * deceleration is 0.0004.
     */
    override fun doTap(e: RsEvent) {
        super.doTap(e)
        brakingPending = false
        if (targetVx == 0f) {
            start()
            holdState(4_000L)
        } else {
            ax = max(0.000100000005f * landscapeVectorScale, vx * vx / (50 * landscapeVectorScale) / 2f)
            targetVx = 0f
            brakingPending = true
            // Only faster trains, over 0.12 per scale unit, hold the flag for half a second.
            if (abs(vx / landscapeVectorScale) > 0.12) {
                holdState(500L)
            }
        }
    }

    /**
     * Passes pointer motion to each van under the pointer.
     */
    override fun doMotion(e: RsEvent) {
        super.doMotion(e)
        for (van in vans) {
            if (van.globalHitTest(e.getX(), e.getY())) van.motion(e)
        }
    }

    override fun onReset() {}

    override fun start() {
        super.start()
        ax = max_ax
        targetVx = max_vx
    }

    /**
     * Entering state 0 drops any pending idle restart and tap-brake mark.
     */
    override var state: Int
        get() = super.state
        set(value) {
            super.state = value
            if (value == 0) {
                idleTimer = -1L
                brakingPending = false
            }
        }

    override fun tick(delta: Long) {
        super.tick(delta)
        if (stateTimer != -1L) {
            stateTimer -= delta
            if (stateTimer < 0L) {
                stateTimer = -1L
                setStopped(false)
            }
        }
        // Other states only run the stop countdown, then the idle one.
        val state = this.state
        if (state == 0) {
            updateSpeed(delta)
            if (vx == 0f) return
            advance(delta)
            // Exit needs the whole train past the bound: past the left one in direction 1, past
            // the right one in direction 2.
            val deadEnd = (direction == 1 && getX() + totalLength < getLeftBound())
                    || (direction == 2 && getX() - totalLength > getRightBound())
            if (deadEnd) {
                exited()
            }
            tickWheelKnock()
            return
        }
        if (stopTimer != -1L) {
            stopTimer -= delta
            if (stopTimer < 0L) {
                stopTimer = -1L
                beginIdle()
            }
        } else if (idleTimer != -1L) {
            idleTimer -= delta
            if (idleTimer < 0L) {
                idleTimer = -1L
                start()
            }
        }
    }

    /**
     * With a target x, a train at or past it snaps there, halts and gets stopTimer in state 3. A
     * train inside its braking distance v²/(2·ax) gets the exact deceleration v²/(2·dist) and a
     * crawl target of 0.01 per ms per scale unit: vx 0.2 and ax 0.0001 give 200 units, so at 100
     * units the deceleration becomes 0.0002.
     */
    private fun updateSpeed(delta: Long) {
        var eff_ax = ax
        if (!targetX.isNaN()) {
            val dist = (targetX - getX()) * directionSign
            when {
                !(dist > 0f) -> {
                    setX(targetX)
                    vx = 0f
                    targetVx = 0f
                    targetX = Float.NaN
                    state = 3
                    stopTimer = stopDurationMs
                }
                dist < vx * vx / ax / 2f -> {
                    eff_ax = vx * vx / dist / 2f
                    targetVx = landscapeVectorScale * (10F) / 1000L
                    if (!halted) holdState(500L)
                }
            }
        }
        // Without a target speed, or once it is reached, speed stays.
        if (targetVx.isNaN() || vx == targetVx) return
        val a = if (vx < targetVx) eff_ax else -eff_ax
        val nextvx = vx + a * delta
        // A step that would pass targetVx is clamped to it: vx 0.01, target 0, acceleration
        // -0.0001 and delta 200 would give -0.01, so vx becomes 0.
        val direction = targetVx - nextvx > 0f
        val direction2 = a > 0f
        if (direction == direction2) {
            vx = nextvx
        } else {
            vx = targetVx
            // Reaching zero puts the train in state 1; only a tap brake schedules a restart.
            if (targetVx == 0f) {
                state = 1
                if (brakingPending) {
                    brakingPending = false
                    idleTimer = restDurationMs
                }
            }
        }
    }

    /**
     * Runs after the stop at targetX: holds the flag 4 s, then tick restarts the train after
     * startDelayMs in state 4.
     */
    private fun beginIdle() {
        stopTimer = -1L
        holdState(4_000L)
        idleTimer = startDelayMs
        state = 4
    }

    private fun advance(delta: Long) {
        // directionSign turns vx into movement left or right.
        setX(getX() + vx * delta * directionSign)
    }

    /**
     * Plays at most once per two seconds of wall-clock time while moving; the first call only
     * records the time.
     */
    private fun tickWheelKnock() {
        val now = nowMillis()
        if (lastKnockMs == 0L) lastKnockMs = now
        if (now > lastKnockMs + 2_000) {
            if (vx > 0f) playWheelKnock()
            lastKnockMs = now
        }
    }

    // Pans and fades the knock by where the train is relative to the view.
    private fun playWheelKnock() {
        // checkNotNull throws IllegalStateException if no sound pool exists.
        val player = checkNotNull(landscapeView.getContext().getSoundPool())
        // Which end is right or left depends on direction.
        val right = if (direction == 1) getX() else getX() - totalLength
        val left = if (direction == 2) getX() else getX() + totalLength
        val width = landscapeView.getViewportWidth()
        // Pan maps x 0 to -1 and the viewport width to 1, so a left end at a quarter of the width
        // pans -0.5.
        val pan = when {
            right > width -> right / width * 2 - 1
            left < width / 2 -> left / width * 2 - 1
            else -> 0f
        }
        // vx is mapped from 0 to 0.05 vector-scale units onto 0 to 1 and halved; the next two maps
        // then fade the volume as an end passes a view edge by half the edge margin.
        val vol = Interpolation.map(vx, 0f, landscapeView.getVectorScale() * 0.05f, 0f, 1f) * 0.5f
        val edgeVol = Interpolation.map(left, 0 - getEdgeMargin() / 2f, 0f, 0f, vol)
        player.startSound("train/wheel_knock.mp3", Interpolation.map(right, width.toFloat(), getEdgeMargin() / 2f + width, edgeVol, 0f), pan)
    }
}
