/*
 * Turns the folder's raw mask into the mask the landscape draws with, in two steps. First it
 * shrinks the mask by sampleSize, then it blurs the result. prepare runs both steps and publishes
 * the result in mask. Until prepare runs, after dispose, or when the folder has no readable mask,
 * mask stays null. sampleSize stays readable, so callers can scale the smaller mask back to the
 * photo.
 */
package photo

import yo.lib.mp.model.landscape.LandscapeViewInfo

/**
 * Makes the sky mask a photo landscape is drawn with from its mask.png and its view manifest's
 * sky edge: the mask is taken at [sampleSize] (fewer pixels for a softer edge, from
 * maskBlurScale) and its edge blurred over maskBlurRadius (0..1, up to [MAX_BLUR_RADIUS] pixels).
 * [prepare] does the work off the GL thread; [dispose] drops the result.
 */
class PhotoMasker(private val viewInfo: LandscapeViewInfo) {
    var mask: PhotoMask? = null
        private set

    var sampleSize = 1
        private set

    fun prepare() {
        val info = checkNotNull(viewInfo.landscapeInfo) { "landscape info missing" }
        // With no readable mask, prepare returns here: mask and sampleSize are left as they were.
        val source = PhotoMask.read(PhotoLandscapeView.folderPath(info)) ?: return
        val manifest = viewInfo.manifest
        val scale = manifest.maskBlurScale
        // Example: a scale of 0.05 gives round(0.2 / 0.05) = 4. A scale of 0.5 rounds 0.4 to 0,
        // which maxOf lifts to 1. Zero or a negative scale gives 1.
        sampleSize = if (scale > 0f) maxOf(1, Math.round(MIN_SCALE / scale)) else 1
        val sampled = sample(source, sampleSize)
        // The radius shrinks with the sample so the blur covers the same area of the photo.
        // Example: 0.5 * 24 / 4 = 3 pixels.
        val radius = Math.round(manifest.maskBlurRadius * MAX_BLUR_RADIUS / sampleSize)
        mask = if (radius > 0) blur(sampled, radius) else sampled
    }

    fun dispose() {
        mask = null
    }

    private fun sample(source: PhotoMask, n: Int): PhotoMask {
        if (n == 1) return source
        val w = maxOf(1, source.getWidth() / n)
        val h = maxOf(1, source.getHeight() / n)
        val src = checkNotNull(source.getPixels())
        // Nearest pick: output pixel (x, y) takes source pixel (x*n, y*n). Leftover source rows
        // and columns past w*n or h*n are dropped.
        val out = ByteArray(w * h) { i -> src[(i / w) * n * source.getWidth() + (i % w) * n] }
        return PhotoMask(out, w, h)
    }

    /**
     * A box blur, across then down; the result is the share of sky around each pixel, 0..255 as a
     * byte.
     */
    private fun blur(source: PhotoMask, radius: Int): PhotoMask {
        val w = source.getWidth()
        val h = source.getHeight()
        val src = checkNotNull(source.getPixels())
        val across = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            var sum = 0
            var count = 0
            for (dx in -radius..radius) {
                val xx = x + dx
                if (xx < 0 || xx >= w) continue
                // Masking with 0xff turns the sky byte -1 into 255, so the average runs between 0
                // and 255.
                sum += src[y * w + xx].toInt() and 0xff
                count++
            }
            // count holds only the neighbours inside the row, so pixels near an edge average over
            // fewer values. Since dx = 0 is always inside, count is never zero.
            across[y * w + x] = sum / count
        }
        val out = ByteArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            var sum = 0
            var count = 0
            for (dy in -radius..radius) {
                val yy = y + dy
                if (yy < 0 || yy >= h) continue
                sum += across[yy * w + x]
                count++
            }
            // The average, 0..255, is stored as a byte, so values above 127 read as negative when
            // signed.
            out[y * w + x] = (sum / count).toByte()
        }
        return PhotoMask(out, w, h)
    }

    companion object {
        const val MAX_BLUR_RADIUS = 24f

        /**
         * The blur scale at which the mask is taken whole (sample size 1).
         */
        const val MIN_SCALE = 0.2f
    }
}
