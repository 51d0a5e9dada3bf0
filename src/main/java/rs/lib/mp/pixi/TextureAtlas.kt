/*
 * Holds an atlas texture's size, format and pixels in memory and tracks its life: it registers
 * with its TextureManager on construction and unregisters on dispose(). Changes of pixels or size
 * set isDirty, and flush() clears it. isReady() needs pixels and no disposal, and onReload is the
 * dispatcher that owners listen on for lost content.
 */
package rs.lib.mp.pixi

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import texture.Texture

/**
 * A texture that regions are cut from. GL stand-in: it keeps its size, format and pixels
 * (pixels) and uploads nothing, since there is no OpenGL under Robolectric.
 */
class TextureAtlas(
    val name: String,
    private val manager: TextureManager,
    private var width: Int,
    private var height: Int,
    val bytesPerPixel: Int,
    val flags: Int,
    val level: Int
) {
    var pixels: Texture? = null
    private var path: String? = null
    var isDisposed = false
        private set

    /**
     * Set by flush(): pixel changes are then taken as handed over.
     */
    var isDirty = false
        private set

    /**
     * Dispatched when the texture's content was lost and has to be drawn again.
     */
    private val onReload = EventDispatcher<Event>()

    init {
        // Registration happens in the constructor, so every atlas made is listed by its manager
        // until dispose() runs.
        manager.register(this)
    }

    fun getOnReload(): EventDispatcher<Event> = onReload

    /**
     * Makes this the texture of the given unit; binds nothing, there is no GL.
     */
    fun bind(unit: Int) {
    }

    /**
     * Content was drawn into the texture: it is dirty until flush().
     */
    fun markUpdated() {
        isDirty = true
    }

    /**
     * The texture regions are cut from: the atlas itself.
     */
    fun getBaseTexture(): TextureAtlas = this

    /**
     * The texture has its pixels and may be drawn.
     */
    fun isReady(): Boolean = !isDisposed && pixels != null

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    fun getPath(): String? = path

    fun setPath(value: String?) {
        path = value
    }

    /**
     * Takes a new size; the pixels of the old size are dropped.
     */
    fun resize(width: Int, height: Int) {
        // The same size returns early and keeps the pixels; a real change nulls them, so isReady()
        // is false until setPixels() supplies pixels of the new size.
        if (this.width == width && this.height == height) return
        this.width = width
        this.height = height
        pixels = null
        isDirty = true
    }

    /**
     * Takes the pixels with their size.
     */
    fun setPixels(value: Texture, width: Int, height: Int) {
        pixels = value
        this.width = width
        this.height = height
        isDirty = true
    }

    /**
     * Hands pending pixel changes over to the renderer, which has nothing to upload them to.
     */
    fun flush() {
        // Only clears the flag; the pixels stay as they are.
        isDirty = false
    }

    fun dispose() {
        // A second dispose() returns here, so onReload is disposed and the manager unregisters the
        // atlas only once.
        if (isDisposed) return
        isDisposed = true
        pixels = null
        onReload.dispose()
        manager.unregister(this)
    }

    override fun toString(): String = "TextureAtlas(name=$name, path=$path, ${width}x$height)"
}
