/*
 * dispose frees the bitmap's native memory if it is still held and clears the reference before the
 * base cleanup runs.
 */
package font

import android.graphics.Bitmap
import text.Glyph

/**
 * A glyph drawn with android.graphics on a bitmap. The bitmap is kept until it is uploaded to the
 * atlas, which recycles it and sets it to null.
 */
class AndroidGlyph(var bitmap: Bitmap?) : Glyph() {
    override fun dispose() {
        bitmap?.recycle()
        bitmap = null
        super.dispose()
    }
}
