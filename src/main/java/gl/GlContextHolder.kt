/*
 * Supplies a temporary GL context only when the calling thread has none, building an ES 2 context
 * on a pbuffer through EGL14 and tearing it down after the block. Holder owns those handles, and
 * create returns one only after every EGL step has succeeded, so release can take all three as
 * valid. The other helpers return GL type constants and drain the GL error queue.
 */
package gl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20

/**
 * Gives code a current GL context for one block, for GL queries made outside the renderer.
 * On a device this is a real EGL14 context on a 1x1 pbuffer. Under Robolectric, EGL14 is shadowed
 * (ShadowEGL14): display, config, context and surface are placeholder handles and making them
 * current succeeds, so the block runs; GLES20 calls then reach no driver and answer null or 0,
 * which GpuInfo's callers take.
 */
object GlContextHolder {

    /**
     * Runs the block with a GL context current on this thread and returns its result. A context
     * already current is used as it is; otherwise one is made for the block and released after
     * it, also when the block returns early. Null, without running the block, when no context
     * can be made.
     */
    inline fun <T> run(block: () -> T): T? {
        // A context already current belongs to its owner, so it is neither replaced nor released
        // here.
        if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
            return block()
        }
        val holder = Holder.create() ?: return null
        try {
            return block()
        } finally {
            holder.release()
        }
    }

    /**
     * GL type of vertex attribute components: floats.
     */
    fun vertexType(): Int = GLES20.GL_FLOAT

    /**
     * GL type of the components of uploaded pixels: one unsigned byte each.
     */
    fun getPixelType(): Int = GLES20.GL_UNSIGNED_BYTE

    /**
     * Logs each pending GL error, naming the operation that preceded it.
     */
    fun checkGlError(op: String) {
        var error = GLES20.glGetError()
        // glGetError reports one flag per call, so the loop keeps asking until GL_NO_ERROR,
        // leaving no stale error for the next check.
        while (error != GLES20.GL_NO_ERROR) {
            app.util.Logger.error("GlContextHolder", "$op: glError $error")
            error = GLES20.glGetError()
        }
    }

    /**
     * PublishedApi lets the public inline run refer to this internal class, because its body is
     * inlined into callers' code.
     */
    @PublishedApi
    internal class Holder private constructor(
        private val display: EGLDisplay,
        private val context: EGLContext,
        private val surface: EGLSurface
    ) {
        fun release() {
            // Unbinding comes first, so the context and surface are no longer current when they
            // are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(display, surface)
            EGL14.eglDestroyContext(display, context)
        }

        companion object {
            /**
             * An OpenGL ES 2 context on a 1x1 pbuffer, made current; null when any EGL step fails.
             */
            fun create(): Holder? {
                val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
                if (display == EGL14.EGL_NO_DISPLAY) return null
                val version = IntArray(2)
                // eglInitialize writes the major version to version[0] and the minor to
                // version[1]; neither is used afterwards.
                if (!EGL14.eglInitialize(display, version, 0, version, 1)) return null

                // Asks for a config that renders ES 2, supports pbuffer surfaces and has 8 bits
                // for each of red, green, blue and alpha.
                val configAttribs = intArrayOf(
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_NONE
                )
                val configs = arrayOfNulls<EGLConfig>(1)
                val numConfigs = IntArray(1)
                // At most one config is requested; numConfigs reports how many matched, so 0 means
                // none.
                if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
                    return null
                }
                val config = configs[0] ?: return null

                val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
                val context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0)
                if (context == null || context == EGL14.EGL_NO_CONTEXT) return null

                val surfaceAttribs = intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE)
                val surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0)
                if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
                    // No Holder owns the context yet, so it is destroyed here before failing.
                    EGL14.eglDestroyContext(display, context)
                    return null
                }
                if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    EGL14.eglDestroySurface(display, surface)
                    EGL14.eglDestroyContext(display, context)
                    return null
                }
                return Holder(display, context, surface)
            }
        }
    }
}
