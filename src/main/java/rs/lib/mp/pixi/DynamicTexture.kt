/*
 * Holds a texture atlas together with a size; both are fixed at construction and only read back.
 */
package rs.lib.mp.pixi

/**
 * An atlas whose content is drawn at run time. The top size pixel rows are kept for the owner's
 * own drawing; FontManager packs glyphs below them.
 */
class DynamicTexture(private val baseTexture: TextureAtlas, private val size: Int) {
    fun getBaseTexture(): TextureAtlas = baseTexture

    fun getSize(): Int = size
}
