package rs.lib.mp.pixi

/**
 * A sprite that is drawn stretched to the size its owner sets.
 */
open class SizedSprite : Bitmap()
