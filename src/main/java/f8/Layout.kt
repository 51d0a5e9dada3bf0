/*
 * Base for layouts: subclasses place children in measure and read sizes through widthOf and
 * heightOf, which use a Resizable's own size and otherwise the bitmap size DisplayUtil reports.
 */
package f8

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Resizable

/**
 * Places a container's children and measures the size they take.
 */
abstract class Layout {
    /**
     * Places children and writes the resulting size into out. A width or height given in params is
     * taken as it is.
     */
    abstract fun measure(children: List<DisplayObject>, params: LayoutParams, out: LayoutSize)

    protected fun widthOf(child: DisplayObject): Float =
        if (child is Resizable) child.width else DisplayUtil.getBitmapWidth(child)

    protected fun heightOf(child: DisplayObject): Float =
        if (child is Resizable) child.height else DisplayUtil.getBitmapHeight(child)
}
