/*
 * Tolerant float comparison with its own rule for NaN.
 */
package util

import kotlin.math.abs

private const val FLOAT_EPSILON = 1e-6f

/**
 * Equal within 1e-6; two NaNs are equal, so an unset (NaN) value set to NaN again is no change.
 */
fun floatEquals(a: Float, b: Float): Boolean {
    if (a.isNaN() || b.isNaN()) return a.isNaN() && b.isNaN()
    // a == b catches equal infinities, whose difference is NaN; otherwise 1f and 1.0000005f are
    // equal, but 1f and 1.00001f are not.
    return a == b || abs(a - b) < FLOAT_EPSILON
}
