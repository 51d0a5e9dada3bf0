/*
 * Extends the bitmap with a corner radius field, zero for square corners.
 */
package rs.lib.mp.pixi

/**
 * A rectangle filled with its colour, its corners rounded by [radius].
 */
open class Shape : Bitmap() {
    var radius = 0f
}
