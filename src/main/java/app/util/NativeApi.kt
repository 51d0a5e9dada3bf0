/*
 * Declares the native-backed operations: two flag calls that take wind components and primitive
 * arrays, plus the image and Spine handles.
 */
package app.util

import platform.NativeImage
import platform.NativeSpine

/**
 * What the app's native library gives: the flag cloth simulation, image operations and Spine.
 */
interface NativeApi {
    fun flagSimulate(windX: Float, windY: Float, x: FloatArray, y: FloatArray,
            vx: FloatArray, vy: FloatArray,
            ax: FloatArray, ay: FloatArray,
            flags: IntArray)

    fun flagUpdateVertices(windX: Float, windY: Float, x: FloatArray, y: FloatArray, indices: ShortArray)

    val image: NativeImage

    val spine: NativeSpine
}
