/*
 * Turns Android Bitmaps into arrays of four bytes per pixel and wraps them as BitmapTexture,
 * running the bytes through the native convert_argb_to_rgba with the caller's mask and logging
 * when that pass is slow.
 */
package rs.lib.android.bitmap

import android.graphics.Bitmap
import app.util.Logger
import kotlin.math.floor

object TextureUtil {
	private var grayChannels = 1
	private var lumaAlphaChannels = 2

	external fun convert_argb_to_rgba(bytes: ByteArray, mask: Int)

	fun bitmapToBytes(bitmap: Bitmap): ByteArray {

		val width = bitmap.width
		val height = bitmap.height
		val imagePixels = IntArray(width * height)
		val pixels = ByteArray(width * height * 4)
		bitmap.getPixels(imagePixels, 0, width, 0, 0, width, height)
		// Each packed ARGB int is split into R, G, B, A bytes; for example 0x80FF0000 becomes FF,
		// 00, 00, 80.
		for (i in 0 until width * height) {
			pixels[i * 4] = (imagePixels[i] shr 16 and 0xff).toByte() // red
			pixels[i * 4 + 1] = (imagePixels[i] shr 8 and 0xff).toByte() //green
			pixels[i * 4 + 2] = (imagePixels[i] shr 0 and 0xff).toByte() //blue
			pixels[i * 4 + 3] = (imagePixels[i] shr 24 and 0xff).toByte() // alpha

		}
		return pixels
	}

	@JvmStatic
	fun createRgbaTexture(bitmap: Bitmap, name: String, mask: Int): BitmapTexture {
		val data = bitmapToBytes(bitmap)
		val t = System.currentTimeMillis()
		convert_argb_to_rgba(data, mask)
		// Converts elapsed milliseconds to seconds; only runs over half a second are logged, and
		// floor reports 1.7 s as 1.0.
		val dt = (System.currentTimeMillis() - t).toFloat()/1000.0f
		if (dt > 0.5) {
			Logger.info("convertARGB_8888toRGBA_8888(), width=" + bitmap.width + ", height=" + bitmap.height + ", "+ dt + "s")
			Logger.log("argb-rgba pause", (floor(dt.toDouble()).toString() + ""))
		}
		val texture = BitmapTexture(data, bitmap.width, bitmap.height, BitmapTexture.PixelFormat.RGBA)
		return texture
	}
}
