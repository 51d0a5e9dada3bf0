/*
 * Wraps a texture atlas in a CloudSheet and hands it back typed as a SpriteSheet.
 */
package sheets

import cloud.CloudSheet
import cloud.SpriteSheet
import rs.lib.mp.pixi.TextureAtlas

/**
 * Makes the sprite sheet that draws a cloud texture over the sky.
 */
object SheetFactory {
    @JvmStatic
    fun create(texture: TextureAtlas): SpriteSheet = CloudSheet(texture)
}
