/*
 * A sized sprite tied to a strip frame, starting at the frame's texture size until another size is
 * set.
 */
package l7

import o7.StripFrame
import rs.lib.mp.pixi.SizedSprite

/**
 * A three-slice strip stretched to its size along the strip frame's orientation.
 */
class StripBitmap(val frame: StripFrame) : SizedSprite() {
    init {
        setSize(frame.texture.width, frame.texture.height)
    }
}
