/*
 * Base for display objects drawn with their own shader program, set up lazily on the first render.
 * initGl records the renderer, subscribes to surface drop and calls doInit; a surface drop only
 * marks the object uninitialized, so the next render repeats the setup. render combines the
 * renderer's root transform, the world transform and the projection into one 4×4 matrix for
 * doRender.
 */
package rs.lib.mp.pixi

import gl.ShaderProgram
import rs.lib.mp.event.MpEventListener

abstract class ShaderDisplayObject : DisplayObject() {
    protected var isGlInitialized = false
    @JvmField
    protected var shader: ShaderProgram? = null
    lateinit var renderer: MpPixiRenderer
    private val tempTransform = MatrixUtil.identity()
    private val transpose = FloatArray(16)
    private val transform4 = FloatArray(16)

    var useCulling = true

    private val onSurfaceDropped =
        MpEventListener { _ -> releaseGl() }

    private fun releaseGl() {
        isGlInitialized = false
        renderer.onSurfaceDropped.remove(onSurfaceDropped)
    }

    private fun initGl(renderer: MpPixiRenderer) {
        isGlInitialized = true
        renderer.onSurfaceDropped.add(onSurfaceDropped)
        this.renderer = renderer
        doInit()
    }

    override fun doDispose() {
        if (isGlInitialized) {
            // The shader is released only if setup ran, since renderer is lateinit and unset
            // before then.
            renderer.shaderManager.release(shader, true)
            shader = null
            releaseGl()
        }
    }

    protected fun requireShader(): ShaderProgram {
        return shader ?: error("Required value was null.")
    }

    protected abstract fun doInit()

    protected abstract fun doRender(transform: FloatArray)

    fun render(renderer: MpPixiRenderer, projection: FloatArray) {
        if (!isGlInitialized) {
            initGl(renderer)
        }

        var transform = this.worldTransform
        val targetTransform = renderer.rootTransform
        if (targetTransform != null) {
            // Both are 2×3 row-major affines [a, b, tx, c, d, ty]: target translate (5, 0) on
            // world translate (2, 3) gives [1, 0, 7, 0, 1, 3].
            val tempTransform = this.tempTransform

            // prepend the renderer's 2D affine transform to the world transform
            tempTransform[0] =
                targetTransform[0] * transform[0] + targetTransform[1] * transform[3]
            tempTransform[1] =
                targetTransform[0] * transform[1] + targetTransform[1] * transform[4]
            tempTransform[2] =
                targetTransform[0] * transform[2] + targetTransform[1] * transform[5] + targetTransform[2]

            tempTransform[3] =
                targetTransform[3] * transform[0] + targetTransform[4] * transform[3]
            tempTransform[4] =
                targetTransform[3] * transform[1] + targetTransform[4] * transform[4]
            tempTransform[5] =
                targetTransform[3] * transform[2] + targetTransform[4] * transform[5] + targetTransform[5]

            transform = tempTransform
        }

        // The 2D affine is widened to 4×4 and transposed, then combined with projection;
        // transform4 is what doRender receives.
        MatrixUtil.toMatrix4(transform, transform4)
        MatrixUtil.transpose(transpose, 0, transform4, 0)
        MatrixUtil.multiply(transform4, projection, transpose)


        doRender(transform4)
    }
}
