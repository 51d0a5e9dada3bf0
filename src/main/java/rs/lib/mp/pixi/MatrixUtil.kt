/*
 * Builds and combines matrices in float arrays; every method except identity writes into an array
 * the caller provides.
 */
package rs.lib.mp.pixi

/**
 * 2D affine matrices of six floats, row by row [a, b, tx, c, d, ty], and 4x4 matrices of sixteen
 * floats in column-major order as OpenGL takes them.
 */
object MatrixUtil {
    fun identity(): FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f)

    /**
     * Widens the affine matrix to 4x4, row by row: z passes through unchanged.
     */
    fun toMatrix4(affine: FloatArray, out: FloatArray) {
        // The 4x4 result is written row by row, unlike multiply's column-major layout, so
        // transpose converts it; out needs sixteen floats.
        out.fill(0f)
        out[0] = affine[0]; out[1] = affine[1]; out[3] = affine[2]
        out[4] = affine[3]; out[5] = affine[4]; out[7] = affine[5]
        out[10] = 1f
        out[15] = 1f
    }

    /**
     * Writes the transpose of the 4x4 matrix at m[mOffset] to out[outOffset].
     */
    fun transpose(out: FloatArray, outOffset: Int, m: FloatArray, mOffset: Int) {
        for (i in 0..3) {
            for (j in 0..3) {
                // Every entry is written while others are still unread, so the two ranges must not
                // overlap.
                out[outOffset + i * 4 + j] = m[mOffset + j * 4 + i]
            }
        }
    }

    /**
     * out = a * b for column-major 4x4 matrices; out may not be a or b.
     */
    fun multiply(out: FloatArray, a: FloatArray, b: FloatArray) {
        for (col in 0..3) {
            for (row in 0..3) {
                var sum = 0f
                for (k in 0..3) {
                    // a[k * 4 + row] is a at row, column k, and b[col * 4 + k] is b at row k,
                    // column col.
                    sum += a[k * 4 + row] * b[col * 4 + k]
                }
                out[col * 4 + row] = sum
            }
        }
    }
}
