/*
 * Pure functions on packed colours: luminance, alpha packing, channel mixing, and conversion to
 * and from HSV, with out parameters filled and returned so no object is made per call.
 */
package color

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Color maths on 0xRRGGBB and 0xAARRGGBB integers.
 */
object ColorUtil {
    /**
     * Relative luminance 0..1 of the RGB part (Rec. 709 weights).
     */
    @JvmStatic
    fun getLuminance(color: Int): Float {
        val r = (color shr 16 and 0xff) / 255f
        val g = (color shr 8 and 0xff) / 255f
        val b = (color and 0xff) / 255f
        // Pure green 0x00FF00 gives 0.7152, pure blue only 0.0722.
        return 0.2126f * r + 0.7152f * g + 0.0722f * b
    }

    /**
     * The RGB part of color with alpha (0..1) put in the top byte.
     */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Float): Int {
        // Alpha is clamped first, so 1.5 gives 255 and -1 gives 0; 0.5 gives 127.5, which rounds
        // to 128.
        val a = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
        return (a shl 24) or (color and 0xffffff)
    }

    /**
     * Splits 0xAARRGGBB into out: RGB as color, the top byte as alpha 0..1.
     */
    @JvmStatic
    fun load(argb: Int, out: ColorAlpha): ColorAlpha {
        out.color = argb and 0xffffff
        // ushr keeps the top byte unsigned, so 0xFF000000 gives alpha 1, not a negative value.
        out.alpha = (argb ushr 24) / 255f
        return out
    }

    /**
     * Joins color and alpha into 0xAARRGGBB.
     */
    @JvmStatic
    fun toColor(value: ColorAlpha): Int = withAlpha(value.color, value.alpha)

    /**
     * Mixes two 0xAARRGGBB colors half and half, channel by channel.
     */
    @JvmStatic
    fun mix(a: Int, b: Int): Int = mix(a, b, 0.5f)

    /**
     * Moves each channel of a, alpha included, the fraction f (0..1) towards b.
     */
    @JvmStatic
    fun mix(a: Int, b: Int, f: Float): Int {
        var result = 0
        for (shift in intArrayOf(24, 16, 8, 0)) {
            val ca = a ushr shift and 0xff
            val cb = b ushr shift and 0xff
            // Channels 0 and 255 at f 0.5 give 127.5, which rounds to 128; the clamp keeps an f
            // outside 0..1 from spilling into the next channel.
            val c = (ca + (cb - ca) * f).roundToInt().coerceIn(0, 255)
            result = result or (c shl shift)
        }
        return result
    }

    /**
     * Writes the HSV form of the RGB part of color into out.
     */
    @JvmStatic
    fun toHsv(color: Int, out: Hsv): Hsv {
        val r = (color shr 16 and 0xff) / 255f
        val g = (color shr 8 and 0xff) / 255f
        val b = (color and 0xff) / 255f
        val maxC = max(r, max(g, b))
        val delta = maxC - min(r, min(g, b))
        var hue = when {
            delta == 0f -> 0f
            // Hue can come out negative here when g < b, because % keeps the sign, so 360 is added
            // below: 0xFF00FF gives -60, which becomes 300.
            maxC == r -> 60f * (((g - b) / delta) % 6f)
            maxC == g -> 60f * ((b - r) / delta + 2f)
            else -> 60f * ((r - g) / delta + 4f)
        }
        if (hue < 0) hue += 360f
        out.setHue(hue)
        out.setSaturation(if (maxC == 0f) 0f else delta / maxC)
        out.setBrightness(maxC)
        return out
    }

    /**
     * The 0xRRGGBB color of hsv; brightness and saturation are clamped to 0..1.
     */
    @JvmStatic
    fun toRgb(hsv: Hsv): Int {
        val v = hsv.getBrightness().coerceIn(0f, 1f)
        val s = hsv.getSaturation().coerceIn(0f, 1f)
        // The double modulo brings any hue into 0..360, so -60 becomes 300 and 420 becomes 60.
        val h = ((hsv.getHue() % 360f) + 360f) % 360f
        val c = v * s
        val x = c * (1 - abs((h / 60f) % 2f - 1))
        val m = v - c
        // The 60° sector picks which of r, g and b gets c, x or 0; h 300, s 1, v 1 is sector 5
        // with c 1, x 1 and m 0, giving 0xFF00FF.
        val (r, g, b) = when ((h / 60f).toInt()) {
            0 -> Triple(c, x, 0f)
            1 -> Triple(x, c, 0f)
            2 -> Triple(0f, c, x)
            3 -> Triple(0f, x, c)
            4 -> Triple(x, 0f, c)
            else -> Triple(c, 0f, x)
        }
        return (((r + m) * 255).roundToInt() shl 16) or (((g + m) * 255).roundToInt() shl 8) or ((b + m) * 255).roundToInt()
    }
}
