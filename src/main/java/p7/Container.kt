/*
 * Many layout requests in one frame collapse into one pass, because a request only sets a flag.
 * Sizes travel one way. A setter stores the explicit value, mirrors it into the actual size at
 * once and marks layout stale. A subclass's layoutChildren may then replace the actual size
 * through applySize without relayout.
 */
package p7

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Resizable

/**
 * A display container with a size that lays its children out when asked to. requestLayout()
 * marks the layout stale; layoutIfNeeded(), called on each frame and by parents before they
 * measure, runs layoutChildren() once and then dispatches layoutEvent. A size change dispatches
 * sizeEvent.
 *
 * Setting width or height makes it explicit (NaN when not set); subclasses take it as the
 * constraint of their layout. applySize() sets the actual size that layout arrived at.
 */
open class Container : DisplayObjectContainer(), Resizable {
    val layoutEvent = EventDispatcher<Event>()
    val sizeEvent = EventDispatcher<Event>()

    var explicitWidth = Float.NaN
        private set
    var explicitHeight = Float.NaN
        private set

    private var actualWidth = 0f
    private var actualHeight = 0f

    var isLayoutInvalid = true
        private set

    override var width: Float
        get() = actualWidth
        set(value) {
            // Float compares by IEEE rules here, so assigning NaN never counts as unchanged and
            // always re-applies the size.
            if (explicitWidth == value) return
            explicitWidth = value
            // The actual size follows at once, so the getter reads the new value before any layout
            // pass has run.
            applySize(value, actualHeight, true)
            requestLayout()
        }

    override var height: Float
        get() = actualHeight
        set(value) {
            if (explicitHeight == value) return
            explicitHeight = value
            applySize(actualWidth, value, true)
            requestLayout()
        }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    /**
     * Sets the actual size. With relayout the layout is requested again; layout passes give false.
     * Listeners of sizeEvent hear of each change.
     */
    fun applySize(width: Float, height: Float, relayout: Boolean) {
        // An unchanged size dispatches nothing, so a layout pass that re-applies the size it
        // already has sends no resize.
        if (actualWidth == width && actualHeight == height) return
        actualWidth = width
        actualHeight = height
        // A layout pass must give false: it clears the flag before layoutChildren, so a request
        // from inside would lay out again on the next frame.
        if (relayout) requestLayout()
        sizeEvent.dispatch(Event("resize"))
    }

    fun requestLayout() {
        isLayoutInvalid = true
    }

    /**
     * Lays the children out now, also when only their content changed (a text, say), which no
     * event tells.
     */
    fun updateLayout() {
        requestLayout()
        layoutIfNeeded()
    }

    /**
     * Brings the layout up to date with the children now, as updateLayout does.
     */
    fun validate() = updateLayout()

    fun layoutIfNeeded() {
        if (!isLayoutInvalid) return
        // Cleared before layoutChildren runs, so a request made during the pass marks the layout
        // stale for the next call instead of being lost.
        isLayoutInvalid = false
        layoutChildren()
        layoutEvent.dispatch(Event("layout"))
    }

    /**
     * Places the children and applies the size; a plain container keeps both as they are.
     */
    protected open fun layoutChildren() {
    }

    override fun frameUpdate() {
        // Layout runs first on each frame, ahead of the base class's frame work.
        layoutIfNeeded()
        super.frameUpdate()
    }

    override fun doDispose() {
        layoutEvent.dispose()
        sizeEvent.dispose()
        super.doDispose()
    }
}
