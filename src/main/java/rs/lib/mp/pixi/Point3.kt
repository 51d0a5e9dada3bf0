/*
 * Holds a mutable 3D point; copyFrom() overwrites all three coordinates in place, so one instance
 * can be reused.
 */
package rs.lib.mp.pixi

/**
 * A point with mutable coordinates; z is 0 for points on the plane.
 */
class Point3(@JvmField var x: Float, @JvmField var y: Float, @JvmField var z: Float = 0f) {
    constructor() : this(0f, 0f, 0f)

    fun copyFrom(p: Point3) {
        x = p.x
        y = p.y
        z = p.z
    }

    override fun toString(): String = "Point3($x, $y, $z)"
}
