/*
 * Holds a single stateless function that maps a value between ranges and clamps the result.
 */
package math

/**
 * Linear mapping between ranges.
 */
object Interpolation {
    /**
     * Maps value from inStart..inEnd onto outStart..outEnd, held at the ends of the out range when
     * value lies outside the in range.
     */
    @JvmStatic
    fun map(value: Float, inStart: Float, inEnd: Float, outStart: Float, outEnd: Float): Float {
        // For a zero-width range, a value below it gives outStart and any other value gives
        // outEnd.
        if (inStart == inEnd) return if (value < inStart) outStart else outEnd
        // 5 in 0..10 gives k 0.5, which maps onto 100..200 as 150; 15 clamps to k 1 and gives 200.
        val k = ((value - inStart) / (inEnd - inStart)).coerceIn(0f, 1f)
        return outStart + (outEnd - outStart) * k
    }
}
