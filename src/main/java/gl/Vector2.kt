/*
 * Keeps x and y in a two-float array. plus and minus return new vectors, while scale changes this
 * one.
 */
package gl

/**
 * A 2D vector kept in data as [x, y].
 */
class Vector2(x: Float = 0f, y: Float = 0f) {
    /**
     * JvmField lets Java callers read data as a plain field with no getter.
     */
    @JvmField
    val data = floatArrayOf(x, y)

    fun plus(v: Vector2): Vector2 = Vector2(data[0] + v.data[0], data[1] + v.data[1])

    fun minus(v: Vector2): Vector2 = Vector2(data[0] - v.data[0], data[1] - v.data[1])

    /**
     * Scales this vector in place.
     */
    fun scale(factor: Float) {
        data[0] *= factor
        data[1] *= factor
    }
}
