package skymodel

/**
 * Strength of the sun's glow by the sun's elevation in degrees: none with the sun well below the
 * horizon, strongest as it rises and sets, fainter as it climbs.
 */
class GlowAlphaCurve : ElevationCurve(
    floatArrayOf(-4f, 0f, 5f, 30f, 60f),
    floatArrayOf(0f, 1f, 1f, 0.7f, 0.5f)
)
