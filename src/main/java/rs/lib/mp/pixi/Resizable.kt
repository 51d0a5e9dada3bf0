/*
 * Gives a display object a writable width and height of its own.
 */
package rs.lib.mp.pixi

/**
 * A display object that has a width and height of its own, not only those of a bitmap.
 */
interface Resizable {
    var width: Float
    var height: Float
}
