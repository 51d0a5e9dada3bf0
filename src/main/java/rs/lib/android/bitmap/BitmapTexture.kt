/*
 * Texture whose pixel data is either given directly or, when Texture.isHief accepts the file
 * bytes, decoded with Android's BitmapFactory; any other file data goes to the base Texture
 * loader.
 */
package rs.lib.android.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.util.Logger
import texture.Texture

class BitmapTexture(
	data: ByteArray? = null,
	width: Int = 0,
	height: Int = 0,
	pixelFormat: PixelFormat = PixelFormat.RGBA
) : Texture() {

	enum class PixelFormat {
		GRAYSCALE, RGBA
	}

	init {
		setData(data)
		setWidth(width)
		setHeight(height)
		// GRAYSCALE stores 1 byte per pixel, and every other format stores 4.
		setBytesPerPixel(if (pixelFormat == PixelFormat.GRAYSCALE) 1 else 4)
	}

	override fun loadFileData(fileData: ByteArray, length: Int) {
		if (Texture.isHief(fileData)) {
			try {
				val bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.size)
				// Data that fails to decode returns here and leaves the previous data and size
				// untouched.
				if (bitmap == null) return
				setData(TextureUtil.bitmapToBytes(bitmap))
				TextureUtil.convert_argb_to_rgba(getData(), 0xFFFFFF)
				setWidth(bitmap.width)
				setHeight(bitmap.height)
				setChannelCount(4)
				setBytesPerPixel(4)
				bitmap.recycle()
			} catch (e: IllegalArgumentException) {
				Logger.error("BitmapFactory.decodeByteArray() failed on HIEF file data")
			}
		}
		else super.loadFileData(fileData, length)
	}
}
