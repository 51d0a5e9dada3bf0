/*
 * Lays children out in a pass for x and a second pass for y, because vertical alignment needs the
 * row height, known only after every child is measured.
 */
package f8

import rs.lib.mp.pixi.DisplayObject

/**
 * Puts children in a row from x = 0, gap apart. Vertically each child is aligned in the row's
 * height by align: 0 top, 1 centre, 2 bottom.
 */
class HorizontalLayout : Layout() {
    private var gap = 0f
    private var align = 0

    fun setGap(value: Float) {
        gap = value
    }

    fun setAlign(value: Int) {
        align = value
    }

    override fun measure(children: List<DisplayObject>, params: LayoutParams, out: LayoutSize) {
        var x = 0f
        var contentHeight = 0f
        for (i in children.indices) {
            val child = children[i]
            if (i > 0) x += gap
            child.x = x
            x += widthOf(child)
            contentHeight = maxOf(contentHeight, heightOf(child))
        }
        // A fixed height from params wins over content; e.g. in a 40 high row a 10 high child with
        // align 1 gets y 15.
        val height = if (params.height.isNaN()) contentHeight else params.height
        for (child in children) {
            child.y = when (align) {
                1 -> (height - heightOf(child)) / 2
                2 -> height - heightOf(child)
                else -> 0f
            }
        }
        // Content width is x after the loop: the widths plus one gap between each pair, none after
        // the last.
        out.width = if (params.width.isNaN()) x else params.width
        out.height = height
    }
}
