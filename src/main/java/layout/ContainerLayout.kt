/*
 * Adapts a HorizontalLayout to Layout: the setters and measure pass straight through to one
 * private row.
 */
package layout

import f8.HorizontalLayout
import f8.Layout
import f8.LayoutParams
import f8.LayoutSize
import rs.lib.mp.pixi.DisplayObject

/**
 * Lays the children out in a row, gap apart, aligned vertically by verticalAlign (0 top,
 * 1 centre, 2 bottom), as HorizontalLayout does.
 */
class ContainerLayout : Layout() {
    private val row = HorizontalLayout()

    fun setGap(value: Float) {
        row.setGap(value)
    }

    fun setVerticalAlign(value: Int) {
        // Passes the value on unchanged as the row's align.
        row.setAlign(value)
    }

    override fun measure(children: List<DisplayObject>, params: LayoutParams, out: LayoutSize) {
        row.measure(children, params, out)
    }
}
