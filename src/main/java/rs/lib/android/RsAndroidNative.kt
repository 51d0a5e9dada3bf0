/*
 * Binds Kotlin calls to native code in the rslibMp library for flag simulation, texture loading
 * and GL buffer uploads, and exposes image and spine through NativeApi. loadLibrary must run
 * before any external function here is called, because calling one while the library is not loaded
 * throws UnsatisfiedLinkError.
 */
package rs.lib.android

import android.content.Context
import app.util.Logger
import app.util.NativeApi
import loader.DialogHelper

object RsAndroidNative : NativeApi {
	override external fun flagSimulate(windX: Float, windY: Float, x: FloatArray, y: FloatArray,
			vx: FloatArray, vy: FloatArray,
			ax: FloatArray, ay: FloatArray,
			flags: IntArray)

	override external fun flagUpdateVertices(windX: Float, windY: Float, x: FloatArray, y: FloatArray, indices: ShortArray)
	external fun onTextureLoad(textureId: Int, byteSize: Int, bytesPerPixel: Int, width: Int)

	external fun glBufferDataS(target: Int, size: Long, data: ShortArray, usage: Int)

	external fun glBufferDataF(target: Int, size: Long, data: FloatArray, usage: Int)

	override val image = RsAndroidNativeImage.INSTANCE
	override val spine = RsAndroidNativeSpine.INSTANCE

	fun loadLibrary(context: Context): Boolean {
		try {
			// A load failure is caught, not rethrown, and a dialog is shown; the dialog's onError
			// callback logs the original link error's message.
			System.loadLibrary("rslibMp")
		} catch (e: UnsatisfiedLinkError) {
			val libName = "rslibMp"
			DialogHelper.show(context, libName, object : DialogHelper.AdCallback {
				override fun onSuccess() {
				}

				override fun onError(t: Throwable) {
					Logger.error("$libName: ${e.message}")
				}
			})
		}
		return true
	}
}
