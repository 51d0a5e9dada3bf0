/*
 * Models a framebuffer's life as a set of flags. Create marks it created and bound, bind needs it
 * created and not disposed, and textures can be attached only while it is bound. checkStatus
 * throws unless it is created, not disposed and holds at least one attachment. Dispose unbinds it
 * and drops the attachments, after which create and bind throw.
 */
package gl

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.TextureAtlas

/**
 * GL stand-in for a framebuffer that is drawn into instead of the screen: it keeps its size,
 * whether it is bound and the textures attached to it, and draws nothing, since there is no OpenGL
 * under Robolectric.
 */
class OffscreenBuffer(val renderer: MpPixiRenderer, width: Int, height: Int) {
    var width = width
        private set
    var height = height
        private set
    var isCreated = false
        private set
    var isBound = false
        private set
    var isDisposed = false
        private set
    /**
     * Keyed by attachment index, so attaching again at the same index replaces the earlier
     * texture.
     */
    private val attachments = HashMap<Int, TextureAtlas>()

    /**
     * Makes the buffer, which leaves it bound as glBindFramebuffer does.
     */
    fun create() {
        check(!isDisposed) { "OffscreenBuffer disposed" }
        isCreated = true
        isBound = true
    }

    fun bind() {
        check(isCreated && !isDisposed) { "OffscreenBuffer not created" }
        isBound = true
    }

    fun unbind() {
        // Works in any state, even before create or after dispose.
        isBound = false
    }

    /**
     * Only the recorded size changes here. Textures already attached keep their size, and only
     * later attachTexture calls with resize set take the new one.
     */
    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Attaches the texture as color attachment index; resize fits the texture to the buffer.
     */
    fun attachTexture(index: Int, texture: TextureAtlas, resize: Boolean) {
        check(isBound) { "OffscreenBuffer not bound" }
        if (resize) texture.resize(width, height)
        attachments[index] = texture
    }

    fun getAttachment(index: Int): TextureAtlas? = attachments[index]

    /**
     * Throws when the buffer cannot be drawn into: not created, disposed, or with no attachment.
     */
    fun checkStatus(message: String) {
        check(isCreated && !isDisposed && attachments.isNotEmpty()) { "$message: framebuffer incomplete" }
    }

    fun dispose() {
        isDisposed = true
        isBound = false
        attachments.clear()
    }
}
