/*
 * A plain mutable holder that ColorUtil.toHsv fills and toRgb reads; the setters do not clamp, but
 * toRgb clamps and wraps what it reads.
 */
package color

/**
 * A color in hue (degrees 0..360), saturation (0..1) and brightness (0..1).
 */
class Hsv {
    private var hue = 0f
    private var saturation = 0f
    private var brightness = 0f

    fun getHue(): Float = hue

    fun setHue(value: Float) {
        hue = value
    }

    fun getSaturation(): Float = saturation

    fun setSaturation(value: Float) {
        saturation = value
    }

    fun getBrightness(): Float = brightness

    fun setBrightness(value: Float) {
        brightness = value
    }
}
