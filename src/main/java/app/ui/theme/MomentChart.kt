package app.ui.theme

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.time.Moment

/**
 * The chart shown for a moment, bound to the moment it is made with. The renderer is the plain GL
 * stand-in that draws nothing, so the chart has no drawn parts of its own.
 */
class MomentChart(val moment: Moment) : DisplayObjectContainer()
