/*
 * Measures and places in one pass. The first loop sums the children's heights with gaps and finds
 * the widest child. The size then comes from params or from the content, and a second loop sets
 * each child's x and y.
 */
package layout

import f8.Layout
import f8.LayoutParams
import f8.LayoutSize
import rs.lib.mp.pixi.DisplayObject

/**
 * Puts the children in a column, the vertical gap apart, each placed across the column's width by
 * the alignment's horizontal part (alignment % 3: 0 left, 1 centre, 2 right; 7 is centred at the
 * bottom). The horizontal gap is kept between the column and the container's sides.
 */
class LinearLayout : Layout() {
    private var horizontalGap = 0f
    private var verticalGap = 0f
    private var alignment = 0

    fun setHorizontalGap(value: Float) {
        horizontalGap = value
    }

    fun setVerticalGap(value: Float) {
        verticalGap = value
    }

    fun setAlignment(value: Int) {
        alignment = value
    }

    override fun measure(children: List<DisplayObject>, params: LayoutParams, out: LayoutSize) {
        var contentWidth = 0f
        var y = 0f
        for (i in children.indices) {
            if (i > 0) y += verticalGap
            y += heightOf(children[i])
            contentWidth = maxOf(contentWidth, widthOf(children[i]))
        }
        // A NaN width or height in params means fit the content; the fitted width adds the
        // horizontal gap on both sides.
        val width = if (params.width.isNaN()) contentWidth + 2 * horizontalGap else params.width
        val height = if (params.height.isNaN()) y else params.height
        var top = height - y
        // alignment / 3 picks the vertical place: 0 top, 1 middle, else bottom. Example: children
        // 10 and 20 high with a gap of 5 fill 35; in a height of 100, alignment 4 starts them at
        // 32.5 and alignment 7 at 65.
        if (alignment / 3 == 0) top = 0f else if (alignment / 3 == 1) top /= 2
        for (child in children) {
            child.x = when (alignment % 3) {
                0 -> horizontalGap
                // Centring ignores the horizontal gap.
                1 -> (width - widthOf(child)) / 2
                else -> width - horizontalGap - widthOf(child)
            }
            child.y = top
            top += heightOf(child) + verticalGap
        }
        out.width = width
        out.height = height
    }
}
