/*
 * Float helpers: a linear remap without clamping, e.g. map(5, 0, 10, 100, 200) gives 150 and
 * map(15, 0, 10, 100, 200) gives 250, and a uniform draw from the shared RandomSource.
 */
package util

import random.RandomSource

object MathUtil {
    /**
     * Maps value linearly from inMin..inMax onto outMin..outMax, without clamping.
     */
    @JvmStatic
    fun map(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin)

    /**
     * Uniform in [min, max).
     */
    @JvmStatic
    fun randomRange(min: Float, max: Float): Float = min + (max - min) * RandomSource.instance.nextDouble().toFloat()
}
