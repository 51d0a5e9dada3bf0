/*
 * Int codes for left and right, with a flip between them.
 */
package util

/**
 * Horizontal directions, as the scene's moving objects keep them: 1 is left, 2 is right.
 */
object DirectionUtil {
    const val LEFT = 1
    const val RIGHT = 2

    /**
     * The opposite direction.
     */
    fun flip(direction: Int): Int = when (direction) {
        // flip(1) gives 2 and flip(2) gives 1; any other value, 0 included, throws
        // IllegalArgumentException.
        LEFT -> RIGHT
        RIGHT -> LEFT
        else -> throw IllegalArgumentException("Unknown direction: $direction")
    }
}
