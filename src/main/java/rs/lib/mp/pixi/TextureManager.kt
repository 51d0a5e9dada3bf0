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

    @Synchronized
    fun getTextures(): List<TextureAtlas> = textures.toList()
}
