/*
 * Holds an immutable point; create2d puts it on the ground with y zero.
 */
package landscape

/**
 * A point of a landscape in its unscaled units: x along the view, y the height above the ground,
 * z the depth, which is also the ground's line on the view.
 */
class Spot(val x: Float, val y: Float, val z: Float) {
    companion object {
        fun create3d(x: Float, y: Float, z: Float): Spot = Spot(x, y, z)

        /**
         * A spot on the ground.
         */
        fun create2d(x: Float, z: Float): Spot = Spot(x, 0f, z)
    }
}
