package skymodel

/**
 * Size of the sun's glow by the sun's elevation in degrees: wide on the horizon, where the air
 * spreads the light, narrowing as the sun climbs.
 */
class GlowScaleCurve {
    private val elevations = floatArrayOf(-2f, 0f, 10f, 30f, 60f)
    private val values = floatArrayOf(1.5f, 1.4f, 1f, 0.8f, 0.7f)

    fun get(elevation: Float): Float {
        if (elevation <= elevations[0]) return values[0]
        for (i in 1 until elevations.size) {
            if (elevation <= elevations[i]) {
                val k = (elevation - elevations[i - 1]) / (elevations[i] - elevations[i - 1])
                return values[i - 1] + (values[i] - values[i - 1]) * k
            }
        }
        return values[values.size - 1]
    }
}
