package rs.lib.mp.pixi

/**
 * A rectangle filled with its colour.
 */
open class SolidRect : Bitmap()
