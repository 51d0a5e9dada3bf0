/*
 * Writes RGBA floats for vertex tints straight into buffers the caller owns.
 */
package color

/**
 * Vertex tints as RGBA floats (0..1).
 */
object TintUtil {
    /**
     * Sets channel index (0 red, 1 green, 2 blue, 3 alpha) of an RGBA buffer.
     */
    @JvmStatic
    fun setChannel(rgba: FloatArray, index: Int, value: Float) {
        rgba[index] = value
    }

    /**
     * Fills buffer with the mix of the two 0xRRGGBB colors, premultiplied by alpha: red, green
     * and blue are the day color multiplied by the night color, so a white night leaves the day
     * color as it is.
     */
    @JvmStatic
    fun fillColor(buffer: FloatArray, dayColor: Int, nightColor: Int, alpha: Float) {
        // Only indices 0..2 are mixed; alpha goes to index 3 unchanged.
        for (i in 0..2) {
            val shift = 16 - 8 * i
            val day = (dayColor shr shift and 0xff) / 255f
            val night = (nightColor shr shift and 0xff) / 255f
            // Day 0xFF8000 with a white night and alpha 0.5 gives 0.5, about 0.25, 0 and 0.5.
            buffer[i] = day * night * alpha
        }
        buffer[3] = alpha
    }
}
