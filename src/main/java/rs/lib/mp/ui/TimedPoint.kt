/*
 * Pairs a point with its timestamp, plus deltas that FlingScroller fills in.
 */
package rs.lib.mp.ui

import rs.lib.mp.pixi.Point3

class TimedPoint(
    val time: Long,
    val point: Point3) {
    var deltaX: Float = 0f
    var deltaY: Float = 0f
}
