/*
 * A mutable min/max pair that only set can change, both bounds in one call.
 */
package util

/**
 * A closed range of floats, from min to max.
 */
class FloatRange(min: Float, max: Float) {
    var min = min
        private set
    var max = max
        private set

    fun set(min: Float, max: Float) {
        this.min = min
        this.max = max
    }
}
