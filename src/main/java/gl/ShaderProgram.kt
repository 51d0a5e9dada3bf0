/*
 * Stores uniform values by name as fixed-size copies so they can be read back later; use only
 * raises the in-use flag.
 */
package gl

/**
 * GL stand-in for a compiled shader program: it keeps its source path and the uniform values set
 * on it, and draws nothing, since there is no OpenGL under Robolectric.
 */
class ShaderProgram(val path: String) {
    private val uniforms = HashMap<String, FloatArray>()

    var isInUse = false
        private set

    fun use() {
        isInUse = true
    }

    fun setUniformMatrix(name: String, value: FloatArray, count: Int = 1) {
        // copyOf pads with zeros or cuts to 16 floats per matrix: with count 2, a 20-float array
        // becomes 32 floats, the last 12 of them zero.
        uniforms[name] = value.copyOf(16 * count)
    }

    fun setUniform4(name: String, value: FloatArray, count: Int = 1) {
        // Same as for matrices but with 4 floats per vector, so a 3-float value is stored with a
        // trailing zero.
        uniforms[name] = value.copyOf(4 * count)
    }

    fun getUniform(name: String): FloatArray? = uniforms[name]
}
