/*
 * Builds the moon from three stacked sprites sharing a centered pivot: a colored back disc, a body
 * image using the last of 16 phase textures, and a shadow clip over the same 16 frames scaled 1.1.
 * Callers set the tint, shadow rotation and phase; updateShadowFrame turns a phase into a shadow
 * frame or hides the shadow. In debug builds a ticker steps the phase while the view is attached.
 */
package celestial

import app.util.Analytics
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.MovieClip
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.pixi.TextureRegion
import tick.Ticker
import tick.Ticker.TickListener
import util.StringUtil

class MoonView(atlas: AtlasRegions) : DisplayObjectContainer() {
    private val ticker = Ticker(); // cycles the moon phase on each tick, see afterAdded()
    private val bodySprite: Image
    private val backSprite: Image // just color of the moon
    private val shadowSprite: MovieClip
    private var phase = 0f
    private val tickListener: TickListener
    init {
        name = "Moon"
        if (Analytics.debug) isInteractive = true
        val textures = ArrayList<TextureRegion>()
        // Every phase texture must exist; checkNotNull throws otherwise.
        for (frame in 0 until 16) {
            val texture = atlas.findTexture("moon_phase_${StringUtil.formatIndex(frame)}")
            textures.add(checkNotNull(texture))
        }
        backSprite = Image(atlas.findTexture("moon_back"))
        backSprite.name = "back"
        backSprite.pivotX = backSprite.width/2f
        backSprite.pivotY = backSprite.height/2f
        addChild(backSprite)
        bodySprite = Image(textures[15])
        bodySprite.name = "body"
        bodySprite.pivotX = bodySprite.width/2f
        bodySprite.pivotY = bodySprite.height/2f
        bodySprite.setRenderMode(1)
        addChild(bodySprite)
        shadowSprite = MovieClip(textures.toTypedArray())
        shadowSprite.name = "shadow"
        shadowSprite.pivotX = shadowSprite.width/2f
        shadowSprite.pivotY = shadowSprite.height/2f
        shadowSprite.color = 0xffffff
        shadowSprite.scale = 1.1f
        addChild(shadowSprite)
        tickListener = object: TickListener {
            override fun onTick(e: RsEvent) {
                phase += 0.05f
                if (phase > 1.02) phase = 0f
                updateShadowFrame(phase)
            }
        }
    }

    override fun afterAdded() {
        super.afterAdded()
        // The animated phase cycle runs only in debug builds, and only while attached.
        if (Analytics.debug) ticker.add(this, tickListener)
    }

    override fun afterRemoved() {
        super.afterRemoved()
        if (Analytics.debug) ticker.remove()
    }

    fun getBodySprite(): Image {
        return bodySprite
    }

    fun setTint(value: Int) {
        // Tint colors the back and shadow; the body is colored separately through its color
        // transform in MoonBox.
        backSprite.color = value
        shadowSprite.color = value
    }

    fun updateShadowFrame (phase: Float) {
        // Phase 0 gives 17 - 1 = 16, clamped to frame 15; phase 0.5 gives 8 - 1 = 7; phases that
        // yield -1 show frame 0 up to 0.95 and hide the shadow above it, as at phase 1.
        var frame = ((1 - phase) * 17).toInt() - 1
        if (frame == 16) frame--
        var shown = true
        if (frame < 0) {
            shown = !(phase > 0.95); frame = 0;
        }
        shadowSprite.visible = shown
        if (shown) shadowSprite.currentFrame = frame
    }

    fun setShadowRotation(r: Float) {
        shadowSprite.rotation = r
    }

    companion object
}
