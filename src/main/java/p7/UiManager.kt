package p7

import app.util.AppContext
import rs.lib.mp.pixi.Stage

/**
 * The UI measures of a stage: the screen density (pixels per density-independent pixel), which is
 * also the scale of dp sizes on the stage.
 */
class UiManager(val stage: Stage) {
    fun getDensity(): Float = AppContext.context.resources.displayMetrics.density

    fun getDpScale(): Float = getDensity()
}
