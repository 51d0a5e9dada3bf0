package o7

import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.TextureRegion

/**
 * A nine-slice frame: the texture and its inner rectangle. The parts outside the inner rectangle
 * (corners and edges) keep their size when the frame is stretched; the inner part stretches.
 */
class Frame(val texture: TextureRegion, val inner: Rectangle2)
