/*
 * Mutable float 2D point; copyFrom overwrites both coordinates in place.
 */
package rs.lib.mp.pixi

class Point2(@JvmField var x: Float, @JvmField var y: Float) {
    constructor() : this(0.0f, 0.0f)

    fun copyFrom(ob: Point2) {
        x = ob.x
        y = ob.y
    }
}
