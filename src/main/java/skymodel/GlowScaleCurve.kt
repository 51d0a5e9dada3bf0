package skymodel

/**
 * Size of the sun's glow by the sun's elevation in degrees: wide on the horizon, where the air
 * spreads the light, narrowing as the sun climbs.
 */
class GlowScaleCurve : ElevationCurve(
    floatArrayOf(-2f, 0f, 10f, 30f, 60f),
    floatArrayOf(1.5f, 1.4f, 1f, 0.8f, 0.7f)
)
