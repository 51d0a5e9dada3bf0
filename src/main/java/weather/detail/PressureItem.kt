/*
 * Shows a localized pressure label followed by a trend arrow in a horizontal group. update
 * rebuilds the label and picks the arrow's color, alpha and angle from the weather trend, then
 * applyStyle paints them and the group relays out. trendColor and arrowAlpha keep update's choice
 * so refreshColors can repaint without recomputing.
 */
package weather.detail

import app.ui.theme.Arrow
import app.util.Logger
import i18n.Localizer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.LayoutContainer
import f8.HorizontalLayout
import yo.lib.mp.gl.core.YoStage
import yo.lib.mp.model.weather.WeatherUtil
import kotlin.math.PI
import kotlin.math.abs

internal class PressureItem : DetailItem() {
    private var trendColor = 0xffffff
    private var arrowAlpha = 1f

    /**
     * Creating the group also creates valueText and arrow, since both are added here.
     */
    private val groupLazy = lazy {
        val layout = HorizontalLayout()
        layout.setAlign(2)
        val group = LayoutContainer(layout)
        group.name = "pressure"
        group.addChild(valueText)
        group.addChild(arrow)
        group
    }
    private val group by groupLazy

    private val valueTextLazy = lazy {
        inspector.getTextField("[pressure]")
    }
    private val valueText by valueTextLazy

    private val arrowLazy = lazy {
        val stage = inspector.requireStage() as YoStage
        val scale = stage.scaleInfo.scale
        val image = stage.atlas.getImage("arrow1")
        image.setRenderMode(2)
        val arrow = Arrow(image)
        arrow.pivotX = -2.5f * scale
        arrow.pivotY = -2.5f * scale
        arrow
    }
    private val arrow by arrowLazy

    override fun getContainer(): DisplayObject = group

    override fun onAttached() {
    }

    override fun onDetached() {
    }

    override fun refreshColors() {
        applyStyle()
    }

    private fun applyStyle() {
        valueText.multColor = inspector.textColor
        valueText.alpha = inspector.textAlpha
        arrow.getImage().color = trendColor
        arrow.getImage().alpha = arrowAlpha * inspector.textAlpha
    }

    override fun update() {
        val model = inspector.model
        val weather = model.weather
        val pressure = weather.pressure
        var labelText = Localizer.localize("Pressure") + " "
        // Defaults for missing data: the arrow takes the text color and alpha, but stays hidden.
        trendColor = inspector.textColor
        arrowAlpha = inspector.textAlpha
        var arrowVisible = false
        if (pressure.error != null || !weather.have) {
            labelText += "?"
        } else {
            labelText += WeatherUtil.formatPressureValue(weather)
            // With data, arrow alpha starts at 1; applyStyle still multiplies it by the
            // inspector's text alpha.
            arrowAlpha = 1f
            val trend = WeatherUtil.selectTrend(weather)
            if (!trend.isNaN()) {
                arrowVisible = true
                val absTrend = abs(trend)
                // A trend above 2/3 in either direction switches the arrow to a fixed color at 0.7
                // alpha.
                if (absTrend > 2f / 3f) {
                    trendColor = 0xfc5052
                    arrowAlpha = 0.7f
                }
                // trendToAngle gives degrees; for example -115 becomes about -2.007 radians.
                val angle = PressureItem.trendToAngle(trend).toDouble() * PI / 180
                arrow.setAngle(angle.toFloat())
            }
        }
        valueText.text = labelText
        arrow.visible = arrowVisible

        applyStyle()
        group.updateLayout()
    }

    companion object {
        // Arrow angle in degrees for the given trend
        fun trendToAngle(trend: Float): Float {
            if (trend.isNaN()) {
                Logger.warn("PressureArrow, trend is Float.NaN, trend=$trend")
                return Float.NaN
            }
            // Magnitude picks 0, 25 or 70 degrees, rising trends flip the sign, then 90 is
            // subtracted: 0.5 gives -25-90 = -115, -1 gives 70-90 = -20, 0.1 gives -90.
            var a = 0f
            val absTrend = abs(trend)
            if (absTrend > 2f / 3f) a = 70f
            else if (absTrend > 0.23333333f) a = 25f
            if (trend > 0) a = -a
            return a - 90
        }
    }
}
