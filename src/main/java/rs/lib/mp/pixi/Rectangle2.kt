/*
 * Describes an axis-aligned float rectangle with a half-open hit test and an intersection that
 * returns a new rectangle.
 */
package rs.lib.mp.pixi

/**
 * An axis-aligned rectangle. splitX and splitY, NaN when unset, mark where a nine-patch region is
 * divided.
 */
class Rectangle2(
    @JvmField var x: Float = 0f,
    @JvmField var y: Float = 0f,
    @JvmField var width: Float = 0f,
    @JvmField var height: Float = 0f
) {
    @JvmField
    var splitX = Float.NaN
    @JvmField
    var splitY = Float.NaN

    /**
     * The left and top edges are inside, the right and bottom edges are not.
     */
    fun contains(px: Float, py: Float): Boolean = px >= x && py >= y && px < x + width && py < y + height

    /**
     * The overlap of both rectangles; empty (zero size) when they do not overlap.
     */
    fun intersection(other: Rectangle2): Rectangle2 {
        val left = maxOf(x, other.x)
        val top = maxOf(y, other.y)
        val right = minOf(x + width, other.x + other.width)
        val bottom = minOf(y + height, other.y + other.height)
        // Touching or disjoint rectangles give a zero-size result at the overlap's corner:
        // (0,0,10,10) and (10,0,5,5) give left 10 and right min(10,15)=10, so the result is
        // (10,0,0,0).
        if (right <= left || bottom <= top) return Rectangle2(left, top, 0f, 0f)
        return Rectangle2(left, top, right - left, bottom - top)
    }

    override fun toString(): String = "Rectangle2(x=$x, y=$y, width=$width, height=$height)"
}
