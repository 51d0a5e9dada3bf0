package skymodel

/**
 * Size of the sun's crown by the sun's elevation in degrees: widest on the horizon, where the air
 * spreads the light, shrinking as the sun climbs.
 */
class SunCrownScaleCurve : ElevationCurve(
    floatArrayOf(-2f, 0f, 10f, 30f, 60f),
    floatArrayOf(1.4f, 1.3f, 1f, 0.85f, 0.8f)
)
