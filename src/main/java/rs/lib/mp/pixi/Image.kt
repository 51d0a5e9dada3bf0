package rs.lib.mp.pixi

/**
 * Shows a texture region; setting the region takes its size over.
 */
open class Image(texture: TextureRegion?) : Bitmap() {
    var texture: TextureRegion? = null
        set(value) {
            field = value
            if (value != null) setSize(value.width, value.height)
        }

    init {
        this.texture = texture
    }
}
