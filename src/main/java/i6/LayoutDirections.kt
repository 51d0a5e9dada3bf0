/*
 * Turns distances measured from the start edge into signed x steps, negating the value when layout
 * runs right to left. A 40-pixel item with an 8-pixel gap steps 48 in LTR and -48 in RTL.
 */
package i6

import android.view.View

/**
 * Helpers for laying out views from the start edge in both left-to-right and right-to-left.
 */
object LayoutDirections {
    fun isRtl(view: View): Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * The value as a step from the start edge: negative in RTL, where the start is on the right.
     */
    fun offset(isRtl: Boolean, value: Int): Int = if (isRtl) -value else value

    /**
     * The signed step of a size followed by a gap.
     */
    fun offset(isRtl: Boolean, size: Int, gap: Int): Int = offset(isRtl, size + gap)
}
