/*
 * Checks ColorUtil's RGB to HSV round trip, alpha packing, luminance and mixing, and the tint
 * helpers ColorTransform.tint and TintUtil.fillColor.
 */
package color

import org.junit.Assert.assertEquals
import org.junit.Test

class ColorUtilTest {
    @Test
    fun hsvRoundTripAndBrightness() {
        val hsv = Hsv()
        // Each color, white and black included, must come back unchanged from HSV.
        for (rgb in intArrayOf(0xff8000, 0x123456, 0x00ff00, 0xffffff, 0x000000)) {
            assertEquals(rgb, ColorUtil.toRgb(ColorUtil.toHsv(rgb, hsv)))
        }
        ColorUtil.toHsv(0xff0000, hsv)
        assertEquals(0f, hsv.getHue(), 0.001f)
        hsv.setBrightness(hsv.getBrightness() * 0.5f)
        // Halving the brightness of pure red gives 255 * 0.5 = 127.5, which comes back as 0x80.
        assertEquals(0x800000, ColorUtil.toRgb(hsv))
    }

    @Test
    fun alphaLuminanceAndMix() {
        val c = ColorUtil.load(ColorUtil.withAlpha(0x336699, 0.5f), ColorAlpha())
        assertEquals(0x336699, c.color)
        // Alpha 0.5 is stored as 128 of 255, so it reads back as 128/255 and the packed color
        // starts with 0x80.
        assertEquals(128 / 255f, c.alpha, 0.001f)
        assertEquals(0x80336699.toInt(), ColorUtil.toColor(c))
        assertEquals(1f, ColorUtil.getLuminance(0xffffff), 0.001f)
        // Luminance ignores the alpha byte, so opaque black still gives 0.
        assertEquals(0f, ColorUtil.getLuminance(0xff000000.toInt()), 0.001f)
        assertEquals(0x80808080.toInt(), ColorUtil.mix(0xffffffff.toInt(), 0x00000000, 0.5f))
        // Without a ratio the two colors are mixed half and half: green 0x00 and 0x80 give 0x40.
        assertEquals(0x00ff4000, ColorUtil.mix(0x00ff0000, 0x00ff8000))
    }

    @Test
    fun tintBlendsTowardsTheLightByItsAlpha() {
        val ct = ColorTransform.tint(ColorTransform.create(), 0xffffff, ColorUtil.withAlpha(0x0000ff, 0.5f), 0.8f)
        // Red keeps half of itself; blue also gains half of the light.
        assertEquals(0.498f, ct[0], 0.01f)
        assertEquals(0f, ct[4], 0.001f)
        assertEquals(0.502f, ct[6], 0.01f)
        assertEquals(0.8f, ct[3], 0.001f)
        val buffer = FloatArray(4)
        TintUtil.fillColor(buffer, 0xff8000, 0x808080, 0.5f)
        // Red of 0xff8000 times the gray's 128/255 times 0.5; blue is 0 because the source has
        // none.
        assertEquals(0.5f * 128 / 255f, buffer[0], 0.001f)
        assertEquals(0f, buffer[2], 0.001f)
        assertEquals(0.5f, buffer[3], 0.001f)
    }
}
