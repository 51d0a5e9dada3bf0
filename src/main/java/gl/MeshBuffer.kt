/*
 * Records what a draw call hands in, so it can be read back afterwards. The attribute list sets
 * how many floats each vertex takes, draw checks the vertex array against that count and keeps
 * copies of what it got, and dispose clears everything so that any later draw throws.
 */
package gl

/**
 * GL stand-in for a vertex and index buffer: it keeps the attribute layout, the indices and the
 * vertices last drawn, and draws nothing, since there is no OpenGL under Robolectric.
 */
class MeshBuffer {
    /**
     * One (component count, GL component type) pair per vertex attribute, in vertex order.
     */
    val attributes = ArrayList<Pair<Int, Int>>()

    var indices: ShortArray? = null
        private set
    var vertices: FloatArray? = null
        private set
    var uvs: FloatArray? = null
        private set
    var vertexCount = 0
        private set
    var isDisposed = false
        private set

    fun setIndices(value: ShortArray) {
        indices = value
    }

    /**
     * Takes the vertices (and texture coordinates, when given) of vertexCount vertices.
     */
    fun draw(vertices: FloatArray, uvs: FloatArray?, vertexCount: Int) {
        check(!isDisposed) { "MeshBuffer disposed" }
        // The stride is the sum of the component counts: with attributes (3, float) and (2, float)
        // each vertex takes 5 floats, so drawing 4 vertices needs at least 20.
        val stride = attributes.sumOf { it.first }
        require(vertices.size >= stride * vertexCount) { "${vertices.size} floats for $vertexCount vertices of $stride" }
        // Copies are kept, so the caller can go on writing to its own arrays without changing what
        // was recorded.
        this.vertices = vertices.copyOf()
        this.uvs = uvs?.copyOf()
        this.vertexCount = vertexCount
    }

    /**
     * After dispose, indices, vertices and uvs read null, vertexCount keeps its last value and
     * draw throws.
     */
    fun dispose() {
        isDisposed = true
        vertices = null
        uvs = null
        indices = null
    }
}
