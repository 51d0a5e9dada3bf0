/*
 * Renders a content object into a screen-sized offscreen texture whose size follows the renderer
 * times scale. When the object reaches a stage, buffer creation is posted to the renderer and
 * resize events are subscribed; later resizes reuse and resize both the texture and buffer. render
 * binds the buffer, attaches the texture, clears it and draws the content, so it needs the posted
 * setup to have run first.
 */
package rs.lib.mp.pixi

import android.opengl.GLES20
import app.util.Analytics
import app.util.Logger
import gl.OffscreenBuffer

class ScreenTextureObject : DisplayObjectContainer(), Renderable {
    lateinit var renderTexture: TextureAtlas
    private var offscreenBuffer: OffscreenBuffer? = null
    var content: DisplayObject? = null
    var disposeOnRemove = false
    val sprite = Image(null).apply { name = "texture-sprite" }
    private var isRendering = false
    // ARGB color used to clear the offscreen buffer
    private var clearColor: Long = 0

    private fun updateBuffers() {
        val renderer = requireStage().renderer
        val manager = renderer.textureManager
        // With a 1080×1920 renderer and scale 0.5 the buffers are 540×960.
        val w = (renderer.width * scale).toInt()
        val h = (renderer.height * scale).toInt()
        if (!this::renderTexture.isInitialized) {
            val renderTexture = TextureAtlas("screen texture", manager, w, h, 4, 28, 0)
            this.renderTexture = renderTexture
            val textureRegion = TextureRegion(renderTexture)
            sprite.texture = textureRegion
        }
        renderTexture.resize(w, h)
        if (offscreenBuffer == null) {
            val b = OffscreenBuffer(renderer, w, h)
            b.create()
            b.unbind()
            offscreenBuffer = b
        } else {
            offscreenBuffer?.resize(w, h)
        }
    }

    override fun addChild(child: DisplayObject) {
        // New children go just before sprite; if sprite is not a child, indexOf gives -1, which
        // addChildAt treats as append.
        super.addChildAt(child, children.indexOf(sprite))
    }

    override fun render(renderer: MpPixiRenderer) {
        val content = this.content ?: return
        val offscreenBuffer = this.offscreenBuffer ?: error("Required value was null.")
        offscreenBuffer.bind()
        offscreenBuffer.attachTexture(0, renderTexture, true)
        if (Analytics.debug) {
            offscreenBuffer.checkStatus("ScreenTextureObject.render()")
        }
        val color = clearColor
        // Each byte becomes a 0..1 channel: 0x80FF0000 clears to red 1, green 0, blue 0, alpha
        // about 0.5.
        GLES20.glClearColor((color shr 16 and 0xFFL) / 255f, (color shr 8 and 0xFFL) / 255f, (color and 0xFFL) / 255f, (color shr 24 and 0xFFL) / 255f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        isRendering = true
        renderer.beginRender()
        renderer.renderObject(content)
        renderer.endRender()
        isRendering = false
        offscreenBuffer.unbind()
    }

    override fun doDispose() {
        if (this::renderTexture.isInitialized) renderTexture.dispose()
        offscreenBuffer?.dispose()
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()

        val renderer = requireStage().renderer
        renderer.post {
            // The object may have left the stage before the posted task runs.
            if (!isOnStage) return@post
            updateBuffers()
        }
        renderer.onResize.subscribe(this::onRendererResize)
    }

    override fun doStageRemoved() {
        val renderer = requireStage().renderer
        renderer.onResize.unsubscribe(this::onRendererResize)
        if (disposeOnRemove && !isDisposed) {
            // Content is detached first so that dispose, which disposes every child, does not
            // dispose it.
            if (content != null) detachContent()
            dispose()
        }
        super.doStageRemoved()
    }


    fun onRendererResize(o: Any?) {
        Logger.info("onRendererResize()")
        updateBuffers()
    }

    fun detachContent() {
        val content = this.content ?: return
        if (content.parent == this) {
            super.removeChild(content)
        }
        this.content = null
    }
}
