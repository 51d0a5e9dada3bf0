/*
 * Stacks children on top of one another and positions each by its own horizontal code (0, 1, 2)
 * and one shared vertical code (3, 1, 4). Child containers are laid out first, and their layout
 * and size events trigger a new layout of this box, except layout events raised while this box is
 * itself laying out. The box keeps its current width and takes the tallest child's height.
 */
package rs.lib.mp.ui

import p7.Container
import i18n.Localizer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import kotlin.math.max

class AlignedBox: Container() {
    /**
     * Set during layoutChildren, so child layout events caused by that pass do not request another
     * layout.
     */
    private var inLayout = false
    private val childAlign = linkedMapOf<DisplayObject, Int?>()
    /**
     * 3 aligns tops, 1 centres and 4 aligns bottoms; other values leave y untouched. Changing it
     * does not request a layout.
     */
    private var verticalAlign: Int = 3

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

    fun addChildAligned(child: DisplayObject, align: Int) {
        super.addChild(child)
        childAlign.put(child, align)

        if (child is Container) {
            child.layoutEvent.addListener(childLayoutListener)
            child.sizeEvent.addListener(childSizeListener)
        }

        requestLayout()
    }

    fun setVerticalAlign(align: Int) {
        verticalAlign = align
    }

    override fun layoutChildren() {
        inLayout = true

        val n = children.size
        var h = 0f
        for (i in 0..<n) {
            val child = getChildAt(i)
            if (child is Container) {
                child.layoutIfNeeded()
            }
            h = max(h, DisplayUtil.getBitmapHeight(child))
            val rtl = Localizer.rtl
            val align = childAlign.get(child)
            // 0 is the leading edge and 2 the trailing edge, swapped when Localizer.rtl is true; 1
            // centres; children without an entry keep their x.
            if ((align != null && align == 0 && !rtl) ||
                    (align != null && align == 2 && rtl)) {
                child.x = 0f
            } else if ((align != null && align == 1)) {
                child.x = (width / 2 - DisplayUtil.getBitmapWidth(child) / 2)
            } else if ((align != null && align == 2 && !rtl) || (align != null && align == 0 && rtl)) {
                child.x = (width - DisplayUtil.getBitmapWidth(child))
            }
        }
        // Height must be known before the y pass, which aligns within h.
        applySize(width, h, false)

        // set y position
        val m = children.size
        for (i in 0..<m) {
            val child = this.getChildAt(i)
            if (verticalAlign == 3) {
                child.y = 0f
            } else if (verticalAlign == 4) {
                child.y = (h - DisplayUtil.getBitmapHeight(child))
            } else if (verticalAlign == 1) {
                child.y = (h / 2 - DisplayUtil.getBitmapHeight(child) / 2)
            }
        }
        inLayout = false
    }

    override fun removeChild(child: DisplayObject) {
        super.removeChild(child)

        if (child is Container) {
            child.layoutEvent.removeListener(childLayoutListener)
            child.sizeEvent.removeListener(childSizeListener)
        }
        // Dropping the entry keeps childAlign limited to current children.
        childAlign.remove(child)
        requestLayout()
    }
}
