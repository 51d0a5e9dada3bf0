package yo.lib.mp.gl.core

import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage

/**
 * The app's stage: the UI atlas its controls take their images from and the scale their sizes are
 * multiplied by. The latest one made is the instance.
 */
class YoStage(renderer: MpPixiRenderer, atlasRegions: AtlasRegions, scale: Float) : Stage(renderer) {
    val scaleInfo = ScaleInfo(scale)
    val atlas = Atlas(atlasRegions)

    init {
        current = this
    }

    /**
     * Screen pixels per design unit.
     */
    class ScaleInfo(val scale: Float)

    class Atlas(private val regions: AtlasRegions) {
        /**
         * A new image of the named region; throws when the atlas has none.
         */
        fun getImage(name: String): Image = regions.requireBitmap(name)
    }

    companion object {
        private var current: YoStage? = null

        fun instance(): YoStage = checkNotNull(current) { "YoStage not created" }
    }
}
