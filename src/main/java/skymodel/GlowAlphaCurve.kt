package skymodel

/**
 * Strength of the sun's glow by the sun's elevation in degrees: none with the sun well below the
 * horizon, strongest as it rises and sets, fainter as it climbs.
 */
class GlowAlphaCurve {
    private val elevations = floatArrayOf(-4f, 0f, 5f, 30f, 60f)
    private val values = floatArrayOf(0f, 1f, 1f, 0.7f, 0.5f)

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
