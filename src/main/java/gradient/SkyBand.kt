/*
 * A plain holder of one gradient stop, read by GradientSampler. It starts black at radius 0 with
 * offset 0.
 */
package gradient

/**
 * A stop of a vertical sky gradient: its colour (0xRRGGBB), where it stands (its radius, 0 at
 * the top to 255 at the bottom) and its opacity there (its offset, 0..1).
 */
class SkyBand {
    private var color = 0
    private var radius = 0f
    private var offset = 0f

    fun getColor(): Int = color

    fun setColor(value: Int) {
        color = value
    }

    fun getRadius(): Float = radius

    fun setRadius(value: Float) {
        radius = value
    }

    fun getOffset(): Float = offset

    fun setOffset(value: Float) {
        offset = value
    }
}
