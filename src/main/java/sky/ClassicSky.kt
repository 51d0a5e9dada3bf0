/*
 * A Sky that also carries the atlas its sprite parts take their textures from, fixed at
 * construction.
 */
package sky

import rs.lib.mp.pixi.AtlasRegions
import skymodel.SkyModel

/**
 * The sky drawn from sprites of one atlas (sun, moon phases, crown).
 */
class ClassicSky(model: SkyModel, private val atlas: AtlasRegions) : Sky(model) {
    fun getAtlas(): AtlasRegions = atlas
}
