/*
 * Makes and combines colour transforms held in plain eight-float arrays, writing into arrays the
 * caller passes, so only create makes a new array.
 */
package color

/**
 * Color transforms as eight floats: multipliers for red, green, blue and alpha, then the offsets
 * added to them (0..1), so a channel c becomes c * multiplier + offset.
 */
object ColorTransform {
    @JvmStatic
    fun create(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /**
     * Writes into out the transform that applies first, then second, and returns out.
     */
    @JvmStatic
    fun multiply(first: FloatArray?, second: FloatArray?, out: FloatArray?): FloatArray {
        // Null arrays throw IllegalStateException; out may be first or second itself, since each
        // index is read before it is written.
        val result = checkNotNull(out)
        val a = checkNotNull(first)
        val b = checkNotNull(second)
        for (i in 0..3) {
            val multiplier = a[i] * b[i]
            // Applying first, then second gives (c·m1 + o1)·m2 + o2, so the offset is o1·m2 + o2;
            // for example, m1 0.5, o1 0.2, m2 2, o2 0.1 gives multiplier 1 and offset 0.5.
            val offset = a[4 + i] * b[i] + b[4 + i]
            result[i] = multiplier
            result[4 + i] = offset
        }
        return result
    }

    /**
     * Writes into ct the transform that paints in color (0xRRGGBB): multipliers 0, the colour as
     * offsets, alpha kept.
     */
    @JvmStatic
    fun setColor(ct: FloatArray, color: Int): FloatArray {
        for (i in 0..2) {
            ct[i] = 0f
            // Shifts 16, 8 and 0 take red, green and blue, so 0xFF8000 gives offsets 1, about 0.5,
            // and 0.
            ct[4 + i] = (color shr (16 - 8 * i) and 0xff) / 255f
        }
        return ct
    }

    /**
     * Writes into ct a tint and returns ct: each channel is multiplied by color (0xRRGGBB), then
     * moved towards light (0xAARRGGBB) by light's alpha; alpha is multiplied by alpha.
     */
    @JvmStatic
    @JvmOverloads
    fun tint(ct: FloatArray, color: Int, light: Int, alpha: Float = 1f): FloatArray {
        val lightAlpha = (light ushr 24) / 255f
        for (i in 0..2) {
            val shift = 16 - 8 * i
            ct[i] = (color shr shift and 0xff) / 255f * (1 - lightAlpha)
            ct[4 + i] = (light shr shift and 0xff) / 255f * lightAlpha
        }
        ct[3] = alpha
        ct[7] = 0f
        return ct
    }
}
