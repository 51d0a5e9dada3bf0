/*
 * Seeded by the float's exact bit pattern, so equal seeds repeat the sequence; nextValue lies in
 * [0, 1).
 */
package util

import kotlin.random.Random

/**
 * A repeatable sequence of values in 0..1: the same seed gives the same values.
 */
class Jitter(seed: Float) {
    private val random = Random(seed.toRawBits())

    fun nextValue(): Float = random.nextFloat()
}
