/*
 * Decodes the source bytes and scales the bitmap down until its longer side fits maxSize. It then
 * encodes the result as a JPEG at quality 90 of 100 into bytes.
 */
package jh

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import oe.BytesImageSource
import rs.lib.mp.task.ByteArrayTask
import java.io.ByteArrayOutputStream

/**
 * Makes a JPEG of the image whose longest side is at most [maxSize]; a smaller image keeps its
 * size. [bytes] stays null when the image cannot be decoded.
 */
class ImageResizeTask(private val source: BytesImageSource, private val maxSize: Int) : ByteArrayTask() {
    override var bytes: ByteArray? = null

    override fun doRun() {
        val data = source.bytes
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return
        // For a 4000×3000 image and maxSize 1000, the scale is 0.25, giving 1000×750. A scale of 1
        // or more leaves the bitmap at its decoded size.
        val scale = maxSize.toFloat() / maxOf(bitmap.width, bitmap.height)
        val result = if (scale < 1f) {
            // Each side is kept at least 1 pixel, so a very thin image never gets a zero side,
            // which createScaledBitmap rejects.
            Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        } else bitmap
        val out = ByteArrayOutputStream()
        result.compress(Bitmap.CompressFormat.JPEG, 90, out)
        bytes = out.toByteArray()
    }
}
