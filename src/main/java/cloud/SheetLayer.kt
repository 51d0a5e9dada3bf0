/*
 * Turns a layer's drift speed, the elapsed time, and the texture and view sizes into the four
 * shader values; setTime must be fed the running time for the layer to move.
 */
package cloud

/**
 * One texture layer of a sprite sheet, drifting over the view: its offset is its speed in view
 * pixels a second. [colors] gives the shader its texture shift (u, v) at the time set and its
 * scale (u, v), the share of the texture the view shows.
 */
class SheetLayer {
    private var textureWidth = 1
    private var textureHeight = 1
    private var viewWidth = 0
    private var viewHeight = 0
    private var speedX = 0f
    private var speedY = 0f
    private var time = 0L
    private val values = FloatArray(4)

    fun setTextureSize(width: Int, height: Int) {
        // Sizes below 1 are raised to 1, so colors never divides by zero.
        textureWidth = width.coerceAtLeast(1)
        textureHeight = height.coerceAtLeast(1)
    }

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    fun setOffset(x: Float, y: Float) {
        speedX = x
        speedY = y
    }

    fun setTime(ms: Long) {
        time = ms
    }

    fun colors(): FloatArray {
        val seconds = time / 1000.0
        // The shift is the distance travelled over the texture width, wrapped to one texture: 50
        // px a second for 10 s on a 250 px texture is 500 / 250 = 2.0, which wraps to 0.
        values[0] = ((speedX * seconds / textureWidth) % 1.0).toFloat()
        values[1] = ((speedY * seconds / textureHeight) % 1.0).toFloat()
        values[2] = viewWidth.toFloat() / textureWidth
        values[3] = viewHeight.toFloat() / textureHeight
        return values
    }
}
