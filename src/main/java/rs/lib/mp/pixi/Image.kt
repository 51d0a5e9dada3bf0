/*
 * Displays a texture region at its own size and stores settings for the renderer to read:
 * filtering, render mode and per-corner tints.
 */
package rs.lib.mp.pixi

/**
 * Shows a texture region; setting the region takes its size over. smoothing and the render mode
 * are kept for the renderer, which (a GL stand-in) draws nothing.
 */
open class Image(texture: TextureRegion?, val smoothing: Boolean = false) : Bitmap() {
    var texture: TextureRegion? = null
        set(value) {
            field = value
            // Setting null keeps the last size; the init block routes the constructor's texture
            // through this setter, so the size is taken from the start.
            if (value != null) setSize(value.width, value.height)
        }

    /**
     * Texture filtering mode the image is sampled with; GL stand-in: kept, nothing samples.
     */
    private var filtering = 0

    private var renderMode = 1

    init {
        this.texture = texture
    }

    fun setFiltering(value: Int) {
        filtering = value
    }

    fun getFiltering(): Int = filtering

    fun setFilteringMode(value: Int) = setFiltering(value)

    fun getRenderMode(): Int = renderMode

    /**
     * The RGBA tints of the four corners (top left, top right, bottom left, bottom right), four
     * floats each.
     */
    val colorSlots = FloatArray(16) { 1f }

    /**
     * Tints one corner with the first four floats (RGBA) of rgba.
     */
    fun setColorSlot(index: Int, rgba: FloatArray) {
        // index 2 writes floats 8 to 11; an rgba array shorter than four or an index past 3
        // throws.
        rgba.copyInto(colorSlots, index * 4, 0, 4)
    }

    fun setRenderMode(value: Int) {
        renderMode = value
    }
}
