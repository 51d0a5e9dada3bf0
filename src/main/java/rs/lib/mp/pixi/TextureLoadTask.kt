/*
 * Reads an asset's bytes and decodes them, off the starting thread, into an atlas registered with
 * the renderer's texture manager; getTexture() is valid only after a successful run. Failures
 * leave an RsError in error instead of throwing. Task's default doStart(), which this class keeps,
 * then passes that error to errorFinish() on the starting thread.
 */
package rs.lib.mp.pixi

import android.graphics.BitmapFactory
import core.AssetPath
import rs.lib.android.bitmap.BitmapTexture
import rs.lib.android.bitmap.TextureUtil
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import java.io.IOException

/**
 * Decodes an image file off the starting thread into the pixels of a new atlas of its size.
 * GL stand-in: the atlas keeps the pixels and nothing is uploaded.
 */
class TextureLoadTask(private val renderer: MpPixiRenderer, private val path: AssetPath) : Task() {
    private var texture: TextureAtlas? = null
    private var priority = 0
    private var flag = false

    init {
        name = "TextureLoadTask(), path=$path"
    }

    /**
     * Throws while the task has not loaded the atlas.
     */
    fun getTexture(): TextureAtlas = checkNotNull(texture) { "texture not loaded, path=$path" }

    fun getPriority(): Int = priority

    fun setPriority(value: Int) {
        priority = value
    }

    fun getFlag(): Boolean = flag

    fun setFlag(value: Boolean) {
        flag = value
    }

    override fun doRun() {
        val bytes = try {
            path.readBytes()
        } catch (e: IOException) {
            // A read failure and an undecodable image return early with distinct error kinds, so
            // texture stays null.
            error = RsError("loadError", e.message)
            return
        }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bitmap == null) {
            error = RsError("decodeError", "not an image, path=$path")
            return
        }
        // The atlas is named after the asset path and takes the bitmap's size; it registers with
        // the manager as soon as it is built.
        val atlas = TextureAtlas(path.path, renderer.textureManager, bitmap.width, bitmap.height, 4, 0, 0)
        atlas.setPixels(BitmapTexture(TextureUtil.bitmapToBytes(bitmap), bitmap.width, bitmap.height), bitmap.width, bitmap.height)
        texture = atlas
    }
}
