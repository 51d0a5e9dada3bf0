/*
 * Gives MeshBuffer other names: specs reads its attributes, draw sets the indices before drawing,
 * and release disposes it.
 */
package gl

/**
 * A mesh drawn in one call: the mesh buffer, its attribute layout ([specs]: component count and
 * GL type of each vertex attribute) and its indices.
 */
typealias Batch = MeshBuffer

val Batch.specs: ArrayList<Pair<Int, Int>>
    get() = attributes

/**
 * Draws the vertices, as the indices join them into triangles.
 */
fun Batch.draw(vertices: FloatArray, indices: ShortArray, count: Int) {
    setIndices(indices)
    draw(vertices, null, count)
}

fun Batch.release() = dispose()
