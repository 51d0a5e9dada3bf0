/*
 * Creates the app's GL stage with its UI atlas and a scale, and records each new instance in a
 * companion field so that instance() returns the latest one made.
 */
package yo.lib.mp.gl.core

import ec.GlApp
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.MpPixiRenderer

/**
 * The app's stage: the UI atlas its controls take their images from and the scale their sizes are
 * multiplied by. The latest one made is the instance.
 */
class YoStage(renderer: MpPixiRenderer, atlasRegions: AtlasRegions, scale: Float) : GlApp(renderer, atlasRegions) {
    val scaleInfo = ScaleInfo(scale)

    init {
        current = this
    }

    /**
     * Screen pixels per design unit.
     */
    class ScaleInfo(val scale: Float)

    companion object {
        private var current: YoStage? = null

        /**
         * Throws IllegalStateException until a stage has been constructed.
         */
        fun instance(): YoStage = checkNotNull(current) { "YoStage not created" }
    }
}
