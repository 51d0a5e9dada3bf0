/*
 * Lays out four children in one horizontal row, added in the order label, arrow, speed, direction.
 * The texts come from the inspector, and the arrow image comes from the stage's atlas.
 */
package weather.detail

import app.ui.theme.Arrow
import f8.HorizontalLayout
import rs.lib.mp.ui.LayoutContainer
import text.AbstractTextField
import yo.lib.mp.gl.core.YoStage

/**
 * The wind in a row: the direction label (or "Calm", "Variable"), the arrow turned to the
 * direction, the speed and its unit. Built from the inspector's stage, so only after attach.
 */
internal class WindPanel(inspector: Inspector) : LayoutContainer(HorizontalLayout()) {
    private val labelText: AbstractTextField = inspector.getTextField("[windLabel]")
    private val arrow: Arrow
    private val speedText: AbstractTextField = inspector.getTextField("[windSpeed]")
    private val directionText: AbstractTextField = inspector.getTextField("[windDirection]")

    init {
        name = "wind"
        // Construction needs the inspector's stage to be a YoStage; the cast throws otherwise.
        val stage = inspector.requireStage() as YoStage
        val scale = stage.scaleInfo.scale
        val layout = layout as HorizontalLayout
        // The gap is 4 times the stage's scale, so it grows with the display: 8 at scale 2.
        layout.setGap(4 * scale)
        layout.setAlign(2)
        val image = stage.atlas.getImage("arrow1")
        image.setRenderMode(2)
        arrow = Arrow(image)
        addChild(labelText)
        addChild(arrow)
        addChild(speedText)
        addChild(directionText)
    }

    fun getArrow(): Arrow = arrow

    fun getSpeedText(): AbstractTextField = speedText

    fun getLabelText(): AbstractTextField = labelText

    fun getDirectionText(): AbstractTextField = directionText
}
