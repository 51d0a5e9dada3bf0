/*
 * Works out linear blends between neighbouring stops. Colour channels go into an opaque argb and
 * opacity goes separately into alpha. For example, take stops at radius 100 (0x000000, offset 0.2)
 * and 200 (0xff0000, offset 0.6). Position 150 gives k 0.5, red 127 and alpha 0.4.
 */
package gradient

import color.Tint

/**
 * Reads a sky gradient given by its stops (ordered by radius) at a place from 0 (top) to 255
 * (bottom): above the first stop it is clear, between two stops colour and opacity blend, below
 * the last stop it keeps the last one.
 */
object GradientSampler {
    @JvmStatic
    fun sample(stops: List<SkyBand>, position: Float, out: Tint) {
        // With no stops both argb and alpha are cleared.
        if (stops.isEmpty()) {
            out.argb = 0
            out.alpha = 0f
            return
        }
        var before: SkyBand? = null
        for (stop in stops) {
            // The first stop at or beyond the position picks the segment, so the stops must be in
            // ascending radius for this to find the right one.
            if (position <= stop.getRadius()) {
                val from = before
                // With no stop before, alpha goes from 0 at position 0 to the stop's offset at its
                // radius. A stop at radius 0 or less gives k 1.
                if (from == null) {
                    // above the first stop the sky is clear
                    val k = if (stop.getRadius() <= 0f) 1f else position / stop.getRadius()
                    set(out, stop.getColor(), stop.getColor(), 0f, stop.getOffset(), k)
                } else {
                    val span = stop.getRadius() - from.getRadius()
                    // Two stops at the same radius give a zero span. The later stop is then taken
                    // whole instead of dividing by zero.
                    val k = if (span <= 0f) 1f else (position - from.getRadius()) / span
                    set(out, from.getColor(), stop.getColor(), from.getOffset(), stop.getOffset(), k)
                }
                return
            }
            before = stop
        }
        // Past the last radius, k is 1 with both ends the same, so colour and offset are the last
        // stop's.
        val last = stops[stops.size - 1]
        set(out, last.getColor(), last.getColor(), last.getOffset(), last.getOffset(), 1f)
    }

    private fun set(out: Tint, color1: Int, color2: Int, alpha1: Float, alpha2: Float, k: Float) {
        // The result is always fully opaque in argb; transparency travels only in alpha.
        var argb = 0xff shl 24
        for (shift in intArrayOf(16, 8, 0)) {
            val c1 = color1 shr shift and 0xff
            val c2 = color2 shr shift and 0xff
            // Red, green and blue are blended one by one and truncated by toInt. coerceIn keeps
            // each channel in 0..255 when k falls outside 0..1, as a negative position before the
            // first stop gives.
            argb = argb or ((c1 + (c2 - c1) * k).toInt().coerceIn(0, 255) shl shift)
        }
        out.argb = argb
        out.alpha = alpha1 + (alpha2 - alpha1) * k
    }
}
