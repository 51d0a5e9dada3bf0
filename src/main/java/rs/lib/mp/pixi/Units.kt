/*
 * Rounds a length to the nearest whole pixel, ties upward: 2.5 gives 3 and -2.5 gives -2.
 */
package rs.lib.mp.pixi

import kotlin.math.roundToInt

/**
 * Turns a length in display units into whole pixels.
 */
object Units {
    @JvmStatic
    fun toPixels(value: Float): Float = value.roundToInt().toFloat()
}
