/*
 * Base of the cloud sheet display objects. It keeps the shared state (sky level and type, tint,
 * the two gradient bands and a built flag) and leaves drawing, opacity, layer offsets and
 * background channels to subclasses.
 */
package cloud

import gradient.SkyBand
import rs.lib.mp.pixi.ShaderDisplayObject

/**
 * A sheet of cloud texture drawn over the whole sky in one mesh: two texture layers drifting
 * with time over a background colour, and a vertical colour gradient given by two bands. Its
 * geometry is laid out again ([onLayout]) on [invalidate]; the colours of the gradient once
 * more after [invalidateColors].
 */
abstract class SpriteSheet : ShaderDisplayObject() {
    /**
     * Whether the layers drift; paused, they hold still.
     */
    var isPlay = true

    private var built = false
    private var skyLevel = 0
    private var skyType = 0
    private var tint = 0xffffff
    private val bands = listOf(SkyBand(), SkyBand())

    fun isBuilt(): Boolean = built

    fun setBuilt(value: Boolean) {
        built = value
    }

    fun invalidate() {
        // Lays out at once rather than on a later frame; onLayout runs on every call.
        onLayout()
    }

    /**
     * The gradient's bands changed: their colours are written again on the next layout.
     */
    fun invalidateColors() {
        // Clearing built first lets onLayout, which runs right after, see that the colours must be
        // written again.
        built = false
        invalidate()
    }

    /**
     * The bands of the vertical gradient, top first.
     */
    fun layerList(): List<SkyBand> = bands

    /**
     * The same list as layerList, for subclasses.
     */
    protected fun colorStops(): List<SkyBand> = bands

    fun getSkyLevel(): Int = skyLevel

    fun setSkyLevel(value: Int) {
        skyLevel = value
    }

    fun getSkyType(): Int = skyType

    fun setSkyType(value: Int) {
        skyType = value
    }

    fun getTint(): Int = tint

    fun setTint(value: Int) {
        tint = value
    }

    protected abstract fun onLayout()

    abstract fun setBackgroundChannel(index: Int, value: Float)

    abstract fun setOpacity(index: Int, value: Float)

    abstract fun setLayerOffset(index: Int, x: Float, y: Float)

    abstract fun setSize(width: Int, height: Int)
}
