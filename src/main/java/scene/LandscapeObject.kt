/*
 * Holds an object's display art and its motion state along the landscape. The direction and flip
 * settings mirror the art through scaleX, interactive adds or removes a pointer listener, and
 * exited resets the motion.
 */
package scene

import landscape.LandscapeView
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent

/**
 * Something that drives along a landscape: its art, its x position, speed [vx] and acceleration
 * [ax] along x in vector units per millisecond, its [direction] and the bounds past which it has
 * left the view. Subclasses move it in [tick].
 */
open class LandscapeObject(protected val landscapeView: LandscapeView, val dob: DisplayObject) {
    /**
     * Cast on each read; throws ClassCastException when dob is not a container.
     */
    val container: DisplayObjectContainer
        get() = dob as DisplayObjectContainer

    /**
     * Vector units per view unit of the landscape the object drives in.
     */
    val landscapeVectorScale: Float
        get() = landscapeView.getVectorScale()

    var vx = 0f

    /**
     * The speed vx goes to, 0 at rest; NaN when no speed change is wanted.
     */
    var targetVx = 0f

    var ax = 0f

    /**
     * Acceleration and speed a start goes with.
     */
    var max_ax = 0f
    var max_vx = 0f

    open var state = STATE_FREE

    open var direction = DIRECTION_LEFT
        set(value) {
            field = value
            updateFlip()
        }

    /**
     * -1 when going left, 1 when going right.
     */
    val directionSign: Int
        get() = if (direction == DIRECTION_RIGHT) 1 else -1

    /**
     * Whether the art is drawn facing left; it is mirrored to face the way it goes.
     */
    private var flipX = false

    private var edgeMargin = DEFAULT_EDGE_MARGIN

    /**
     * Kept in a field so the same instance can be removed later.
     */
    private val motionListener = EventListener<RsEvent> { e -> motion(e) }

    var interactive = false
        set(value) {
            // The same value returns early, so the listener is never added twice.
            if (field == value) return
            field = value
            dob.isInteractive = value
            if (value) dob.onMotion.add(motionListener) else dob.onMotion.remove(motionListener)
        }

    fun setFlipX(value: Boolean) {
        flipX = value
        updateFlip()
    }

    fun setBaseAx(value: Float) {
        max_ax = value
    }

    /**
     * @param unitsPerMinute the cruising speed a start goes to
     */
    fun setSpeedMode(unitsPerMinute: Float) {
        // Converts per minute to per millisecond, so 1200 units a minute gives 0.02 per
        // millisecond.
        max_vx = unitsPerMinute / 60_000f
    }

    fun getX(): Float = dob.x

    fun setX(value: Float) {
        dob.x = value
    }

    /**
     * How far past the view's edges the object goes before it has left.
     */
    fun getEdgeMargin(): Float = edgeMargin * landscapeVectorScale

    /**
     * Stored in landscape units; getEdgeMargin scales it, so the default 200 at scale 2 becomes
     * 400.
     */
    fun setEdgeMargin(value: Float) {
        edgeMargin = value
    }

    /**
     * The bounds run from the margin left of 0 to the margin past the viewport width.
     */
    fun getLeftBound(): Float = -getEdgeMargin()

    fun getRightBound(): Float = landscapeView.getViewportWidth() + getEdgeMargin()

    fun globalHitTest(x: Float, y: Float): Boolean = dob.globalHitTest(x, y)

    /**
     * Passes a pointer event on; a release that did not drag is a tap.
     */
    fun motion(e: RsEvent) {
        doMotion(e)
        // doMotion sees every event first; a tap needs an up with no drag on either axis.
        if (e.isUp() && !e.isDraggingX() && !e.isDraggingY()) doTap(e)
    }

    open fun start() {
        state = STATE_FREE
    }

    /**
     * The object has gone past a bound: it comes to rest, ready to be sent again.
     */
    fun exited() {
        // Motion and state are cleared before onReset, so subclasses see an object at rest.
        vx = 0f
        targetVx = 0f
        state = STATE_FREE
        onReset()
    }

    /**
     * @param delta milliseconds since the previous tick
     */
    open fun tick(delta: Long) {}

    protected open fun doTap(e: RsEvent) {
        // By default a tap stops propagation.
        e.propagate = false
    }

    protected open fun doMotion(e: RsEvent) {}

    protected open fun onReset() {}

    private fun updateFlip() {
        val sign = directionSign.toFloat()
        // Left with flipX false gives -1 and right with flipX true gives -1; the other two cases
        // give 1.
        dob.scaleX = if (flipX) -sign else sign
    }

    companion object {
        const val STATE_FREE = 0
        const val DIRECTION_LEFT = 1
        const val DIRECTION_RIGHT = 2
        const val DEFAULT_EDGE_MARGIN = 200f
    }
}
