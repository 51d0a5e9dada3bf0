/*
 * Scale starts at 1, and the pan point starts at zero.
 */
package yo.lib.mp.model.landscape

import rs.lib.mp.pixi.Point2

/**
 * How a landscape's content is placed in its viewport: scaled by [scale], then moved by [pan]
 * (in viewport pixels).
 */
class LandscapeTransform {
    var scale = 1f
    val pan = Point2(0f, 0f)
}
