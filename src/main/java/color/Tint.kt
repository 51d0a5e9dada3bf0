/*
 * Mutable, with public Java fields that callers set directly.
 */
package color

/**
 * A vertex tint: 0xAARRGGBB with its alpha (0..1) as a float.
 */
class Tint {
    @JvmField
    var argb = 0

    @JvmField
    var alpha = 1f
}
