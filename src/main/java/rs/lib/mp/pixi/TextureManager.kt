/*
 * Tracks every live atlas in insertion order, with register, unregister and listing done under the
 * instance lock, and separately holds a cache set and the shared atlas regions.
 */
package rs.lib.mp.pixi

/**
 * Keeps the textures a renderer has made until they are disposed. GL stand-in: textures hold
 * their size and pixels and upload nothing.
 */
class TextureManager {
    private val textures = LinkedHashSet<TextureAtlas>()

    @Synchronized
    fun register(texture: TextureAtlas) {
        textures.add(texture)
    }

    @Synchronized
    fun unregister(texture: TextureAtlas) {
        textures.remove(texture)
    }

    /**
     * Handed out as the live set, not a copy, so callers add and remove through it.
     */
    private val textureCache = LinkedHashSet<TextureAtlas>()

    /**
     * Textures kept for later use, so that a load of the same art finds them.
     */
    fun getTextureCache(): MutableSet<TextureAtlas> = textureCache

    /**
     * Returns a snapshot taken under the lock, so later registering does not change the list a
     * caller holds.
     */
    @Synchronized
    fun getTextures(): List<TextureAtlas> = textures.toList()

    private var atlas: AtlasRegions? = null

    /**
     * The art the renderer's scenes share (the sky's: sun, moon, glow); throws before it is
     * loaded.
     */
    fun getTextureAtlas(): AtlasRegions = checkNotNull(atlas) { "texture atlas not loaded" }

    fun setTextureAtlas(value: AtlasRegions) {
        atlas = value
    }
}
