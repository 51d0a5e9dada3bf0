/*
 * A street's z is its middle depth; randomZ draws a depth between z1 and z2, and coversZ tests a
 * depth whichever of the two is larger. A line street has all three equal to z1.
 */
package street

import random.RandomSource

/**
 * A strip of ground along the view, from x1 to x2, between the depths z1 and z2 (one depth when
 * the street is a line).
 */
open class Street(val x1: Float, val x2: Float, val z1: Float, val z2: Float = z1) : StreetElement() {
    val z: Float get() = (z1 + z2) / 2

    fun randomZ(): Float = z1 + RandomSource.nextFloat() * (z2 - z1)

    fun coversZ(value: Float): Boolean = value in minOf(z1, z2)..maxOf(z1, z2)
}
