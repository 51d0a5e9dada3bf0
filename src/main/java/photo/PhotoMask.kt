/*
 * Decodes a landscape folder's mask image into one sky-or-land byte per pixel and keeps it with
 * its size. The companion's read is the only code shown that builds a mask from a file; the
 * getters hand the buffer and size to code such as PhotoMasker.
 */
package photo

import android.graphics.BitmapFactory
import java.io.File

/**
 * A landscape's sky mask as one byte a pixel, row by row: -1 (all bits set) where the photo shows
 * sky, 0 where it shows land. Read from the landscape's mask.png: a pixel is sky where it is light
 * (red above half) and not transparent.
 */
class PhotoMask(private val pixels: ByteArray, private val width: Int, private val height: Int) {
    fun getPixels(): ByteArray? = pixels

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    companion object {
        const val FILE_NAME = "mask.png"

        /**
         * The mask of the landscape folder at the path, null when it has none or it can't be read.
         */
        fun read(folderPath: String): PhotoMask? {
            val file = File(folderPath, FILE_NAME)
            if (!file.exists()) return null
            val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
            val w = bitmap.width
            val h = bitmap.height
            if (w <= 0 || h <= 0) return null
            val argb = IntArray(w * h)
            bitmap.getPixels(argb, 0, w, 0, 0, w, h)
            // The pixels are copied into argb first, so the bitmap's memory can be freed before
            // the bytes are built.
            bitmap.recycle()
            val pixels = ByteArray(w * h) { i ->
                val c = argb[i]
                // Alpha is bits 24-31 and red is bits 16-23. For 0xFF808080, alpha is 255 and red
                // is 128, so the pixel is sky (-1). For 0x7FFFFFFF, alpha is 127, so the pixel is
                // land.
                if ((c ushr 24) > 127 && ((c shr 16) and 0xff) > 127) -1 else 0
            }
            return PhotoMask(pixels, w, h)
        }
    }
}
