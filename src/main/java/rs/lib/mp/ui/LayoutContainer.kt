/*
 * Container that hands sizing to a pluggable Layout. On each pass it lays out child containers,
 * collects the children to measure (only visible ones unless skipInvisible is off), and passes
 * them with its explicit width and height to layout.measure, then takes the measured size. Adding
 * or removing a child, toggling skipInvisible, and size or layout events from child containers all
 * request a new layout. Layout events fired during its own pass are ignored.
 */
package rs.lib.mp.ui

import f8.Layout
import f8.LayoutParams
import f8.LayoutSize
import p7.Container
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject

open class LayoutContainer(
    layout: Layout,
) : Container() {

    /**
     * Set during layoutChildren so layout events from children laid out in that pass do not
     * request another one.
     */
    private var inLayout = false
    /**
     * Replacing the layout does not itself request a layout.
     */
    var layout: Layout = layout

    private var skipInvisible = true

    /**
     * Reused on every pass; measure writes the result here before applySize reads it.
     */
    private val layoutSize = LayoutSize()
    private val layoutParams = LayoutParams()
    /**
     * Cleared and refilled on every pass.
     */
    private val visibleChildren = arrayListOf<DisplayObject>()

    private val childLayoutListener = object : EventListener<Any?> {
        fun onChildLayout(e: Event) {
            if (inLayout) return
            requestLayout()
        }

        override fun onEvent(e: Any?) {
            onChildLayout(e as Event)
        }
    }

    private val childSizeListener = object : EventListener<Any?> {
        fun onChildSize(e: Event) {
            requestLayout()
        }

        override fun onEvent(e: Any?) {
            onChildSize(e as Event)
        }
    }

    fun setSkipInvisible(v: Boolean) {
        if (skipInvisible == v) return
        skipInvisible = v
        requestLayout()
    }

    override fun addChild(child: DisplayObject) {
        super.addChild(child)
        if (child is Container) {
            child.layoutEvent.addListener(childLayoutListener)
            child.sizeEvent.addListener(childSizeListener)
        }
        requestLayout()
    }

    override fun addChildAt(child: DisplayObject, index: Int) {
        super.addChildAt(child, index)
        if (child is Container) {
            child.layoutEvent.addListener(childLayoutListener)
            child.sizeEvent.addListener(childSizeListener)
        }
        requestLayout()

    }

    override fun layoutChildren() {
        inLayout = true

        visibleChildren.clear()
        val n = children.size
        for (i in 0..<n) {
            val child = getChildAt(i)
            if (!skipInvisible || child.visible) {
                if (child is Container) {
                    child.layoutIfNeeded()
                }
                visibleChildren.add(child)

            }
        }

        val params = layoutParams
        params.width = explicitWidth
        params.height = explicitHeight

        layout.measure(visibleChildren, params, layoutSize)

        applySize(layoutSize.width, layoutSize.height, false)

        inLayout = false
    }

    override fun removeChild(child: DisplayObject) {
        super.removeChild(child)
        // Listeners are detached so a removed child no longer triggers layouts here.
        if (child is Container) {
            child.layoutEvent.removeListener(childLayoutListener)
            child.sizeEvent.removeListener(childSizeListener)
        }
        requestLayout()
    }
}
