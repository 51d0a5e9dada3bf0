package rs.lib.mp.pixi

/**
 * A rectangle filled with its color, from (0, 0) to its size.
 */
class FillRect : Bitmap()
