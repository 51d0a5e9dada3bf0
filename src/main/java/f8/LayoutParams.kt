/*
 * Both fields start as NaN, so a new instance constrains nothing.
 */
package f8

/**
 * Constraints handed to a layout: the width and height the container must take, NaN when free.
 */
class LayoutParams {
    var width = Float.NaN
    var height = Float.NaN
}
