package color

/**
 * A color as 0xRRGGBB with its alpha (0..1) kept apart.
 */
class ColorAlpha(@JvmField var color: Int = 0, @JvmField var alpha: Float = 1f)
