/*
 * Keeps the last constructed GlApp in a static field so other code reaches the stage through
 * instance(), which throws until one exists. loadUiAtlas parses the region list and sizes a
 * texture atlas just big enough to cover every region.
 */
package ec

import android.content.Context
import i7.AtlasInfo
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TextureAtlas
import yo.app.R

/**
 * The stage of the app's GL window with the UI atlas its controls take their images from. The
 * latest one made is the instance.
 */
open class GlApp(renderer: MpPixiRenderer, val atlas: AtlasRegions) : Stage(renderer) {
    init {
        current = this
    }

    companion object {
        private var current: GlApp? = null

        @JvmStatic
        fun instance(): GlApp = checkNotNull(current) { "GlApp not created" }

        /**
         * The UI atlas: the regions res/raw/ui_atlas lists (one "name x y width height" a line)
         * on the texture of res/raw/xhdpi_ui_bin.
         */
        fun loadUiAtlas(context: Context, renderer: MpPixiRenderer): AtlasRegions {
            val lines = context.resources.openRawResource(R.raw.ui_atlas).bufferedReader().use { it.readLines() }
            val regions = ArrayList<AtlasInfo.Region>()
            var width = 0
            var height = 0
            for (line in lines) {
                val parts = line.trim().split(Regex("\\s+"))
                // A trimmed blank line splits into one empty field, so it is skipped along with
                // short lines and lines starting with "#".
                if (parts.size < 5 || parts[0].startsWith("#")) continue
                regions.add(AtlasInfo.Region(parts[0], parts[1], parts[2], parts[3], parts[4]))
                // The atlas extent is the furthest right and bottom edge of any region: a region
                // at x 100 with width 50 makes the width at least 150.
                width = maxOf(width, parts[1].toInt() + parts[3].toInt())
                height = maxOf(height, parts[2].toInt() + parts[4].toInt())
            }
            val texture = TextureAtlas("ui", renderer.textureManager, width, height, 4, 0, 0)
            texture.setPath("raw/xhdpi_ui_bin")
            return AtlasRegions(texture, AtlasInfo(regions), 0)
        }
    }
}
