/*
 * Piecewise linear lookup: elevations must ascend and have as many entries as values, and an
 * elevation hit exactly returns its own value.
 */
package skymodel

/**
 * A value by the sun's elevation in degrees, straight between the given points: the first value
 * below the first elevation, the last above the last.
 */
open class ElevationCurve(private val elevations: FloatArray, private val values: FloatArray) {
    fun get(elevation: Float): Float {
        if (elevation <= elevations[0]) return values[0]
        for (i in 1 until elevations.size) {
            if (elevation <= elevations[i]) {
                // k is how far the elevation lies between the two points. With GlowAlphaCurve,
                // 17.5 degrees lies halfway from 5 to 30, so 1 + (0.7 - 1) * 0.5 gives 0.85.
                val k = (elevation - elevations[i - 1]) / (elevations[i] - elevations[i - 1])
                return values[i - 1] + (values[i] - values[i - 1]) * k
            }
        }
        return values[values.size - 1]
    }
}
