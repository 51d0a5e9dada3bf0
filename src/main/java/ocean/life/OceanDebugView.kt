/*
 * A debug overlay that draws ten full-width, 1-pixel lines, one for each 500 m from 500 to 5000 m.
 * Each line sits at the water's surface y for its distance.
 */
package ocean.life

import landscape.LandscapePart
import rs.lib.mp.pixi.FillRect

/**
 * Shown in debug mode over the sea of an [OceanLifePart]: a line on the sea surface every
 * [STEP] metres of distance, to tell how far the vessels and animals are.
 */
class OceanDebugView : LandscapePart() {
    override fun createViews() {
        // Works only as a child of an OceanLifePart; the cast throws otherwise.
        val part = requireParent() as OceanLifePart
        val width = getLandscapeView().getViewportWidth()
        var distance = STEP
        while (distance <= MAX_DISTANCE) {
            val line = FillRect()
            line.color = COLOR
            line.setSize(width, 1f)
            line.y = part.water.surfaceY(distance)
            getContainer().addChild(line)
            distance += STEP
        }
    }

    private companion object {
        const val STEP = 500f
        const val MAX_DISTANCE = 5000f
        const val COLOR = 0xff00ff
    }
}
