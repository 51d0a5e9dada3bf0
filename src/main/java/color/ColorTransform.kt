package color

/**
 * Color transforms as eight floats: multipliers for red, green, blue and alpha, then the offsets
 * added to them (0..1), so a channel c becomes c * multiplier + offset.
 */
object ColorTransform {
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /**
     * Writes into out the transform that applies first, then second, and returns out.
     */
    @JvmStatic
    fun multiply(first: FloatArray?, second: FloatArray?, out: FloatArray?): FloatArray {
        val result = checkNotNull(out)
        val a = checkNotNull(first)
        val b = checkNotNull(second)
        for (i in 0..3) {
            val multiplier = a[i] * b[i]
            val offset = a[4 + i] * b[i] + b[4 + i]
            result[i] = multiplier
            result[4 + i] = offset
        }
        return result
    }
}
