/*
 * Holds the sun as two centered images, a body disc with a crown added on top, and exposes both so
 * SunBox can set their color transforms, alpha and crown scale.
 */
package celestial

import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image

class SunView(atlas: AtlasRegions) : DisplayObjectContainer() {
    private val sunBody: Image
    private val crown: Image

    init {
        name = "Sun"
        sunBody = Image(atlas.findTexture("moon_back"))
        sunBody.pivotX = sunBody.width/2f
        sunBody.pivotY = sunBody.height/2f
        sunBody.scaleX = 1f
        sunBody.scaleY = 1f
        addChild(sunBody)
        crown = Image(atlas.findTexture("crown"))
        crown.pivotX = crown.width/2f
        crown.pivotY = crown.height/2f
        crown.scaleX = 1f
        crown.scaleX = 1f
        addChild(crown)
    }

    fun getSunBody(): Image {
        return sunBody
    }

    fun getCrown(): Image {
        return crown
    }
}
