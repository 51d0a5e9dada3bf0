/*
 * Draws the time bar's cursor from externally assigned display objects, rebuilt into an inner
 * container whenever layout inputs change. Body and dot must be assigned before the cursor is
 * staged, and glow too when the new layout is on, because staging runs the first layout. The new
 * layout stacks the glow under the body, and the old one puts the dot over the body. Colours are
 * reapplied after each rebuild, on each progress change and on skin events while the cursor is on
 * stage.
 */
package timebar

import c8.AppInfo
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DisplayUtil
import ui.UiControl

class Cursor2 (private val timeBar: TimeBar): UiControl() {
    lateinit var body: DisplayObject
    lateinit var shadow: DisplayObject
    lateinit var dot: DisplayObject
    lateinit var glow: DisplayObject
    /**
     * Starts at 1, so setProgress(1f) does nothing until a different value has arrived.
     */
    private var fraction = 1f
    private val container = DisplayObjectContainer()
    private val cursorListener = object: EventListener<Event> {
        override fun onEvent(event: Event) {
            updateColors()
        }
    }

    var inverted: Boolean = false
        set (value) {
            // Equal values return early, so the container is not rebuilt without a change.
            if (field == value) return
            field = value
            layoutCursor()
        }

    init {
        name = "cursor"
        addChild(container)
    }

    private fun updateColors() {
        val color = this.requireStage().skin.getColor("minorColor")
        isWorldEnabled()
        setColorLight(color)

        if (inverted) {
            // When inverted, only the dot gets a fixed colour; the body keeps the skin colour.
            dot.color = 0x70a7c3
            body.color = color
        }
        else {
            dot.color = color
            body.color = color
        }

        // Overrides the body colour set above and gives the glow the same colour, picking one of
        // two fixed values by whether the time bar is lit.
        if (AppInfo.hasNewLayout()) {
            val color = if (timeBar.isLit()) 0xa9e6ff else 0xffffff
            body.color = color
            glow.color = color
        }
    }

    private fun layoutCursor() {
        // Clearing first lets the rebuild run any number of times; the order children are re-added
        // sets their stacking.
        container.removeChildren()

        // The dot is 60% of the body's scale and centred on half the body width on both axes; e.g.
        // a 40 px body and a 24 px dot bitmap give x = 20, so dot.x = dot.y = 8.
        dot.scaleX = body.scaleX * 0.6f
        dot.scaleY = body.scaleY * 0.6f
        val w = DisplayUtil.getBitmapWidth(body).toFloat()
        val x = (w / 2).toFloat()
        dot.x = x - DisplayUtil.getBitmapWidth(dot) / 2
        dot.y = x - DisplayUtil.getBitmapHeight(dot) / 2

        if (AppInfo.hasNewLayout()) {
            if (inverted) {
                container.addChild(glow)
                container.addChild(body)
            } else {
                container.addChild(glow)
                container.addChild(body)
            }
        }
        else {
            container.addChild(body)
            container.addChild(dot)
        }
        updateColors()
        applySize(DisplayUtil.getBitmapWidth(body), DisplayUtil.getBitmapHeight(body), false)
        requestLayout()
    }

    fun relayout() {
        layoutCursor()
    }

    fun setProgress(value: Float) {
        if (fraction == value) return
        fraction = value
        updateColors()
        // Exactly zero hides the cursor, and any other value shows it.
        visible = value != 0f
    }

    override fun doStageAdded() {
        super.doStageAdded()
        layoutCursor()
        requireStage().skin.events.add(cursorListener)
    }

    override fun doStageRemoved() {
        // Removes the listener from the skin it was added to in doStageAdded, so skin events stop
        // recolouring the cursor after it leaves the stage.
        requireStage().skin.events.remove(cursorListener)
        super.doStageRemoved()
    }

    override fun updateLayout() {
        val container = body
        if (stage == null) return
        // The pivot goes to the body bitmap's centre, so the cursor is placed and scaled around
        // its middle; off stage, nothing changes.
        pivotX = DisplayUtil.getBitmapWidth(container).toFloat() / 2
        pivotY = DisplayUtil.getBitmapHeight(container).toFloat() / 2
    }

}
