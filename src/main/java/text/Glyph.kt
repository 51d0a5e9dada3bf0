/*
 * Holds one glyph's metrics, text and atlas region as mutable fields. texture is the region under
 * another name, so after dispose it reads null.
 */
package text

import rs.lib.mp.pixi.TextureRegion

/**
 * A rendered character: how far it moves the pen (advance), where its image sits relative to the
 * pen on the baseline (offsetX, offsetY) and the atlas region that holds the image.
 */
abstract class Glyph {
    /**
     * The advance is fractional, while the offsets are whole pixels.
     */
    var advance = 0f
    var offsetX = 0
    var offsetY = 0
    var text: String? = null
    var region: TextureRegion? = null

    /**
     * The region the glyph is drawn from.
     */
    val texture: TextureRegion?
        get() = region

    /**
     * Drops the region; the atlas slot is not given back, packing only moves forward.
     */
    open fun dispose() {
        region = null
    }
}
