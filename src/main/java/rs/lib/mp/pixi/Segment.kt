/*
 * Draws one line segment of a given thickness as a filled quad with a simple shader. The quad is
 * rebuilt from startPoint, endPoint and thickness on every render, so changes to them show on the
 * next frame without other calls. GL setup, run by the base class before rendering, loads the
 * shader and uploads the fixed indices.
 */
package rs.lib.mp.pixi

import android.opengl.GLES20
import gl.GlContextHolder
import gl.MeshBuffer
import gl.Vector2
import gl.create
import kotlin.math.sqrt

class Segment : ShaderDisplayObject() {
    private val vertices = FloatArray(2 * 4)
    /**
     * Two triangles, 0-1-2 and 2-3-0, cover the four corners.
     */
    private val indices = shortArrayOf(0, 1, 2, 2, 3, 0)
    private val mesh = MeshBuffer()

    val startPoint = Vector2()
    val endPoint = Vector2()
    var thickness = 1f

    init {
        color = 0x317eba
        mesh.attributes.add(
            Pair(2, GlContextHolder.vertexType())
        )
    }

    // quad around the segment, offset on both sides by the scaled normal
    private fun updateVertices() {
        val dir = endPoint.minus(startPoint)
        // The normal is perpendicular to dir, and its length is thickness alone.
        // From (0,0) to (10,0) with thickness 2, the normal is (0,-2).
        val len = sqrt(dir.data[0] * dir.data[0] + dir.data[1] * dir.data[1])
        // A zero-length segment gets a zero normal, avoiding division by zero.
        val normal = if (len > 0f) Vector2(dir.data[1] / len, -dir.data[0] / len) else Vector2()
        normal.scale(thickness)

        // Corners go start minus normal, start plus normal, end plus normal, end minus normal,
        // walking around the quad.
        val v1 = startPoint.minus(normal)
        vertices[0] = v1.data[0]
        vertices[1] = v1.data[1]

        val v2 = startPoint.plus(normal)
        vertices[2] = v2.data[0]
        vertices[3] = v2.data[1]

        val v3 = endPoint.plus(normal)
        vertices[4] = v3.data[0]
        vertices[5] = v3.data[1]

        val v4 = endPoint.minus(normal)
        vertices[6] = v4.data[0]
        vertices[7] = v4.data[1]
    }

    public override fun doDispose() {
        if (isGlInitialized) {
            mesh.dispose()
        }
        super.doDispose()
    }

    public override fun doInit() {
        shader = renderer.shaderManager.create(renderer, "shaders/simple.glsl")
        updateVertices()
        mesh.setIndices(indices)
    }

    public override fun doRender(transform: FloatArray) {
        if (!isGlInitialized) return

        val shader = requireShader()

        shader.use()

        shader.setUniformMatrix("uMVMatrix", transform, count = 1)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA )

        val col = requestColorTransform()
        // Elements 4 to 6 of the requested color transform plus this object's alpha form the draw
        // color.
        shader.setUniform4(
            "col", floatArrayOf(
                col[4], col[5], col[6], alpha
            ), count = 1
        )

        updateVertices()

        mesh.draw(vertices, null, 4)
    }

    companion object
}
