/*
 * Lets callers read a laid-out height and mark an object for another layout.
 */
package p7

/**
 * A display object that is laid out: it has a layout height and lays out again after invalidate().
 */
interface LayoutObject {
    fun getLayoutHeight(): Float

    fun invalidate()
}
